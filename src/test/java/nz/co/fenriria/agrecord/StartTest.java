/*
 * Checks where the splash screen leads after its delay: to login without a stored user token, and
 * to home with one. Each test builds the activity and advances Robolectric's main looper clock so
 * the delayed move runs without real waiting. It then reads the next started activity from the
 * shadow. One test stops the activity partway, to show that the move waits until the screen is
 * resumed.
 */
package nz.co.fenriria.agrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.views.SplashActivity;
import nz.co.fenriria.agrecord.views.home.HomeActivity;
import nz.co.fenriria.agrecord.views.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

    private Intent afterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper by 1800 ms lets the splash delay run at once instead of in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensLoginWithoutToken() {
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
        // A splash start also leaves the stored schema version at 2.
        assertEquals(2, AppData.share().getSchemaVersion());
    }

    @Test
    public void splashLeftEarlyMovesOnAfterComingBack() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The activity is stopped after 1000 ms and idled past the delay, and nothing may start
        // while it is stopped; only after restart and resume does a further idle lead to login.
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashOpensHomeWithToken() {
        AppData.share().setUserToken("stored-token");
        Intent next = afterSplash();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
