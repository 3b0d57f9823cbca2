package nz.co.fenriria.agrecord;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.CacheTool;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.Network.LocalRecordsServer;
import nz.co.fenriria.agrecord.common.Network.NetService;

import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import recordsserver.RecordsServer;

/**
 * Each test starts with fresh settings, an empty store, a new event bus and file cache, and its
 * own records server stand-in, which NetService is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected RecordsServer server;

    @Before
    public void startFresh() throws Exception {
        // Clearing the default instance makes the next EventBus.getDefault() build a new bus, so
        // subscribers from an earlier test get no events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The file cache and the FileProvider keep the folders they started with, which are per
        // test.
        Field cache = CacheTool.class.getDeclaredField("sharedInstance");
        cache.setAccessible(true);
        cache.set(null, null);
        // FileProvider's static cache of path roots is emptied so each test's folders are picked
        // up.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Robolectric creates no providers from the manifest; Picasso takes its context from its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The settings and store singletons are reset before the clear, so the clear works on a
        // fresh DataSource.
        AppData.reset();
        DataSource.reset();
        DataSource.share().clear();
        server = new RecordsServer();
        // Every NetService call in the test goes to this test's server.
        LocalRecordsServer.pointAt(server.baseUrl());
    }

    @After
    public void stopServer() {
        // The store is emptied after each test as well as before.
        DataSource.share().clear();
        server.stop();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // 100 ms of main-looper time lets work posted during setup run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The holder at a position of a list, scrolled into view and laid out. */
    protected static RecyclerView.ViewHolder holder(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for a position not laid out, so the list
        // is scrolled and the looper run first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position);
    }

    protected static void clickRow(Activity activity, int listId, int position) {
        holder(activity, listId, position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each poll runs the main looper, then sleeps 10 ms so work on other threads can advance.
        // The final idle runs whatever was posted as the condition came true.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through NetService as the login screen does, and waits for the user info. */
    protected void signIn(String user, String password) {
        // The user prefix is set before AppData is reset, and DataSource is reset only once the
        // sign-in has completed.
        AppData.share().setUserPrefix(user);
        AppData.reset();
        NetService.share().login(user, password);
        waitFor(() -> AppData.share().getUserInfo() != null);
        DataSource.reset();
    }

    /** Signs in and runs the full pull, as the first start of Home does. */
    protected void signInAndPull() {
        signIn("anna", "paddock-7");
        NetService.share().syncInData(false);
        // Settings change inside the write; the store answers reads only once it has committed.
        waitFor(() -> AppData.isSynced() && DataSource.share().getFarms().size() > 0);
    }
}
