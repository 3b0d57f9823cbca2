/*
 * Drives the app in Robolectric the way a real start would, following each started intent into a
 * newly built activity and dumping the visible text of every screen it reaches. It signs in only
 * when a user property is given, and the password property is read only then.
 */
package nz.co.fenriria.agrecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.views.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): launches SplashActivity as the launcher does, advances the
 * clock past the splash delay and prints the screen it reaches. With -Dagrecord.user and
 * -Dagrecord.password it then signs in on that screen and prints Home after the first sync.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        print(splash);
        // The main looper is run 1.8 seconds ahead so the splash's delayed start has fired before
        // its next intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        Activity screen = open(shadowOf(splash).getNextStartedActivity());
        print(screen);

        String user = System.getProperty("agrecord.user");
        if (user != null) {
            ((TextView) screen.findViewById(R.id.loginUsername)).setText(user);
            ((TextView) screen.findViewById(R.id.loginPassword)).setText(System.getProperty("agrecord.password"));
            screen.findViewById(R.id.loginLogin).performClick();
            // Waits, for at most the base class's ten seconds, until the login screen starts its
            // next activity.
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Activity home = open(shadowOf(screen).getNextStartedActivity());
            // Home is printed only after the first sync is done and the looper has run one more
            // second so its views can update.
            waitFor(AppData::isSynced);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print(home);
        }
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Builds and sets up the activity class named in the intent's component, passing that intent;
     * an unknown class name becomes an IllegalStateException.
     */
    private static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("== " + activity.getClass().getSimpleName() + text);
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden view is skipped together with all its children, so only on-screen text is
        // printed, one line per non-empty TextView, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n   | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
