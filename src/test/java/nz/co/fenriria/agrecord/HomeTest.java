/*
 * Exercises HomeActivity and LevelListActivity against the records server from AppTestBase. Each
 * test signs in, usually pulls the full data set, then builds a screen and checks its text, list
 * counts, started intents and saved settings. Taps go through the real views, and the main looper
 * is run after each so that posted work and dialogs take effect before the asserts. Two helpers
 * play gestures by hand: bringing a wheel to rest on an item, and tapping a button found by its
 * title inside the action sheet fragment.
 */
package nz.co.fenriria.agrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.ScreenLocker;
import nz.co.fenriria.agrecord.commonUI.SelectorView;
import nz.co.fenriria.agrecord.models.ValuesRowModel;
import nz.co.fenriria.agrecord.views.diary.DiaryActivity;
import nz.co.fenriria.agrecord.views.home.HomeActivity;
import nz.co.fenriria.agrecord.views.login.LoginActivity;
import nz.co.fenriria.agrecord.views.matrix.LevelListActivity;
import nz.co.fenriria.agrecord.views.matrix.MatrixActivity;
import nz.co.fenriria.agrecord.views.notices.NoticesActivity;
import nz.co.fenriria.agrecord.views.planner.PlannerActivity;
import nz.co.fenriria.agrecord.views.timesheet.TimesheetActivity;
import nz.co.fenriria.agrecord.views.webview.WebActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTestBase {

    /**
     * Builds Home with the flag set to false; tests that need the first-start sync build it with
     * true.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class, IntentFactory.getHome(false)).setup().get();
    }

    private static RecyclerView list(android.app.Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // The idle lets the list lay out before the caller reads its adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    /** Brings the wheel to rest on the item at this index, as a finger would. */
    static void pickOnWheel(SelectorView wheel, int index) {
        // The selection is set first, then an ACTION_UP at (0,0) is delivered, and 200 ms are run
        // so the wheel can finish as it would after a real touch.
        wheel.setSeletion(index);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps the action sheet button with this title. */
    static void sheetButton(HomeActivity home, int title) {
        home.findViewById(R.id.activitySettingsAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is looked up by its tag through getFragmentManager, not the support manager
        // that the sync test uses.
        View sheet = home.getFragmentManager().findFragmentByTag("ACTION_SHEET_FRAGMENT_TAG").getView();
        findButton(sheet, home.getString(title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first for the first Button whose text equals the title, and returns null when
     * none matches.
     */
    private static Button findButton(View view, String title) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(title)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * After a pull, Home shows the first farm, today's date in the sync line and seven menu items,
     * and it stores that farm as the current one.
     */
    @Test
    public void showsFarmSyncDateAndMenu() {
        signInAndPull();
        HomeActivity home = home();
        assertEquals("Riverside Farm", text(home, R.id.homeFarmName));
        assertEquals(home.getString(R.string.home_sync_info, DateTime.now().toString("dd/MM/yyyy")), text(home, R.id.homeSyncDate));
        assertEquals(7, list(home, R.id.homeMenuList).getAdapter().getItemCount());
        assertEquals("farm-1", AppData.share().getCurrentFarmId());
    }

    /**
     * With no prior pull, Home built with true syncs by itself and queues two media downloads. It
     * stays locked until each queued download is reported complete.
     */
    @Test
    public void firstStartSyncsAndQueuesMediaDownloads() {
        signIn("anna", "paddock-7");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, IntentFactory.getHome(true)).setup().get();
        waitFor(() -> text(home, R.id.homeFarmName).equals("Riverside Farm"));
        assertEquals(7, list(home, R.id.homeMenuList).getAdapter().getItemCount());
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(2, shadowOf(downloads).getRequestCount());
        assertTrue(home.isLocked());
        android.database.Cursor queued = downloads.query(new DownloadManager.Query());
        while (queued.moveToNext()) {
            long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
            // Each queued id is sent back in a completion broadcast, as the download service would
            // send it.
            home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(home.isUnlocked());
    }

    /**
     * Home must be unlocked both after leaving for a node screen and coming back, and after a
     * logout followed by a second sign-in.
     */
    @Test
    public void homeUnlockedAfterBackAndSecondSignIn() {
        signInAndPull();
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class, IntentFactory.getHome(true)).setup();
        clickRow(first.get(), R.id.homeMenuList, 1);
        // Plays the lifecycle of leaving for the started screen and returning.
        first.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.get().isUnlocked());

        first.get().logout();
        signIn("anna", "paddock-7");
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, IntentFactory.getHome(true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isUnlocked());
        clickRow(again, R.id.homeMenuList, 1);
        // A row tap on the second Home still starts the matrix screen, so it takes taps.
        assertEquals(MatrixActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With the server stopped, the first-start sync fails: Home shows the never-synced text, an
     * alert whose message starts with the connection error, and no lock.
     */
    @Test
    public void firstStartWithServerDownWarns() {
        signIn("anna", "paddock-7");
        server.stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, IntentFactory.getHome(true)).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(home.getString(R.string.home_sync_never), text(home, R.id.homeSyncDate));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(home.getString(R.string.error_connection)));
        assertTrue(home.isUnlocked());
    }

    /**
     * Picking the second farm on the wheel changes the name and the menu, and the choice outlives
     * a reset of the settings.
     */
    @Test
    public void farmSelectorSwitchesFarmAndRemembersIt() {
        signInAndPull();
        HomeActivity home = home();
        home.findViewById(R.id.homeFarmSelectButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        pickOnWheel(dialog.findViewById(R.id.wheel_view_wv), 1);
        dialog.findViewById(R.id.selectButton).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("Hill Block", text(home, R.id.homeFarmName));
        assertEquals(1, list(home, R.id.homeMenuList).getAdapter().getItemCount());
        assertEquals("farm-2", AppData.share().getCurrentFarmId());
        AppData.reset();
        // This Home is built after AppData.reset, so the name it shows comes from the stored farm
        // id rather than from the earlier instance.
        assertEquals("Hill Block", text(home(), R.id.homeFarmName));
    }

    /**
     * A plain sync picks up a server change and raises the sync version to 2. A confirmed force
     * sync replaces a local-only edit with the server's value and leaves the version at 2.
     */
    @Test
    public void actionSheetSyncsAndForceSyncs() {
        signInAndPull();
        HomeActivity home = home();
        server.changeRowValue("notice-2", 0, "Shearing moved to Tuesday");
        // The sync may finish within the idle after the tap, so the overlay is caught as it comes.
        boolean[] overlayShown = {false};
        home.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment fragment, Context context) {
                overlayShown[0] |= fragment instanceof ScreenLocker;
            }
        }, false);
        sheetButton(home, R.string.home_menu_sync);
        assertTrue(overlayShown[0]);
        waitFor(() -> AppData.share().getSyncVersion() == 2L);
        waitFor(home::isUnlocked);
        assertEquals("Shearing moved to Tuesday", DataSource.share().getValueById("notice-2").getValues().get(0).getValue());

        // A change saved with saveValues only, which the force sync is expected to overwrite with
        // the server's Lambs.
        ValuesRowModel kept = DataSource.share().getValueById("stock-2").getRawCopy();
        kept.getValues().get(1).setValue("Kept on this device only");
        DataSource.share().saveValues(kept);
        sheetButton(home, R.string.home_menu_force_sync);
        // The force sync runs only after the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> DataSource.share().getValueById("stock-2") != null
                && "Lambs".equals(DataSource.share().getValueById("stock-2").getValues().get(1).getValue()));
        waitFor(() -> text(home, R.id.homeFarmName).equals("Riverside Farm"));
        assertEquals(2L, (long) AppData.share().getSyncVersion());
    }

    /**
     * Checks the other three sheet actions: web opens the home link; cancel removes the sheet and
     * starts nothing; logout clears the token and the farm, opens login and finishes Home.
     */
    @Test
    public void actionSheetWebCancelAndLogout() {
        signInAndPull();
        HomeActivity home = home();
        sheetButton(home, R.string.home_menu_web);
        assertEquals(home.getString(R.string.home_web_link), shadowOf(home).getNextStartedActivity().getDataString());

        sheetButton(home, R.string.home_menu_cancel);
        assertNull(home.getFragmentManager().findFragmentByTag("ACTION_SHEET_FRAGMENT_TAG"));
        assertNull(shadowOf(home).getNextStartedActivity());

        sheetButton(home, R.string.home_menu_logout);
        assertNull(AppData.share().getUserToken());
        assertNull(AppData.share().getCurrentFarmId());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Home is checked as finishing only after the looper has run 300 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(home.isFinishing());
    }

    /**
     * An update date three days old shows a reminder whose message carries 4. Neutral and Negative
     * move the next reminder 2 and 24 hours ahead, and Positive runs the sync chain.
     */
    @Test
    public void updateReminderNowLaterSkip() {
        signInAndPull();
        int[] buttons = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        long[] hoursAhead = {2, 24};
        for (int i = 0; i < buttons.length; i++) {
            AppData.share().setNewUpdateDate(DateTime.now().minusDays(3));
            HomeActivity home = home();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(home.getString(R.string.alert_update_info, 4L), shadowOf(dialog).getMessage().toString());
            dialog.getButton(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The first two buttons are checked by rounding the gap to whole hours, e.g. 7,190,000
            // ms ahead rounds to 2.
            if (i < hoursAhead.length) {
                long ahead = AppData.share().getUpdateDate().getMillis() - DateTime.now().getMillis();
                assertEquals(hoursAhead[i], Math.round(ahead / 3_600_000.0));
                assertTrue(home.isUnlocked());
            } else {
                // "Now" runs the sync chain, whose save sets the next reminder a day ahead.
                waitFor(() -> AppData.share().getUpdateDate().isAfter(DateTime.now().plusHours(23)));
                waitFor(home::isUnlocked);
            }
        }
    }

    /**
     * Each of the seven menu rows, in order, starts its screen class with the matching node id.
     */
    @Test
    public void menuOpensEachNodeScreen() {
        signInAndPull();
        HomeActivity home = home();
        Class<?>[] screens = {LevelListActivity.class, MatrixActivity.class, DiaryActivity.class, PlannerActivity.class,
                NoticesActivity.class, TimesheetActivity.class, WebActivity.class};
        String[] ids = {"paddocks", "stock", "diary", "planner", "notices", "timesheet", "guide"};
        for (int i = 0; i < screens.length; i++) {
            clickRow(home, R.id.homeMenuList, i);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(ids[i], next.getStringExtra(IntentFactory.NODE_ID));
        }
    }

    /**
     * The paddocks node lists four items and hides the empty holder; its third row opens a matrix
     * and the home action opens Home. A node with nothing to list shows the empty holder.
     */
    @Test
    public void levelListShowsChildrenOrPlaceholder() {
        signInAndPull();
        LevelListActivity paddocks = Robolectric.buildActivity(LevelListActivity.class,
                IntentFactory.getViewNode(DataSource.share().getNodeById("paddocks"))).setup().get();
        assertEquals("Paddocks", text(paddocks, R.id.nodesListTitle));
        assertEquals(View.GONE, paddocks.findViewById(R.id.categoryEmptyHolder).getVisibility());
        RecyclerView levels = list(paddocks, R.id.levelListList);
        assertEquals(4, levels.getAdapter().getItemCount());
        clickRow(paddocks, R.id.levelListList, 2);
        assertEquals(MatrixActivity.class.getName(), shadowOf(paddocks).getNextStartedActivity().getComponent().getClassName());
        paddocks.findViewById(R.id.activityHomeAction).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(paddocks).getNextStartedActivity().getComponent().getClassName());

        LevelListActivity north = Robolectric.buildActivity(LevelListActivity.class,
                IntentFactory.getViewNode(DataSource.share().getNodeById("paddock-north"))).setup().get();
        assertEquals(View.VISIBLE, north.findViewById(R.id.categoryEmptyHolder).getVisibility());
    }

    /**
     * The timesheet row asks for a staff member only once. The pick is stored as the timesheet
     * user, and a second tap starts the timesheet while the latest dialog is still the first one.
     */
    @Test
    public void timesheetInLevelListAsksForStaffOnce() {
        signInAndPull();
        LevelListActivity farm = Robolectric.buildActivity(LevelListActivity.class,
                IntentFactory.getViewNode(DataSource.share().getNodeById("paddocks")).putExtra(IntentFactory.NODE_ID, "farm-1"))
                .setup().get();
        clickRow(farm, R.id.levelListList, 6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        pickOnWheel(dialog.findViewById(R.id.wheel_view_wv), 1);
        dialog.findViewById(R.id.selectButton).performClick();
        assertEquals("Ben Cole", AppData.share().getTimesheetUser());
        assertEquals(TimesheetActivity.class.getName(), shadowOf(farm).getNextStartedActivity().getComponent().getClassName());

        clickRow(farm, R.id.levelListList, 6);
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(shadowOf(farm).getNextStartedActivity());
    }

    /**
     * A stored farm that no longer exists falls back to the first farm. With the store cleared,
     * Home shows no farm name, no menu and no current farm, and the farm button opens no dialog.
     */
    @Test
    public void storedFarmMissingOrNoFarmsOrNoUpdateDate() {
        signInAndPull();
        AppData.share().setCurrentFarmId("farm-gone");
        HomeActivity home = home();
        assertEquals("Riverside Farm", text(home, R.id.homeFarmName));
        assertEquals("farm-1", AppData.share().getCurrentFarmId());

        AppData.share().setNewUpdateDate(new DateTime(0));
        DataSource.share().clear();
        HomeActivity empty = home();
        assertEquals("", text(empty, R.id.homeFarmName));
        assertEquals(0, list(empty, R.id.homeMenuList).getAdapter().getItemCount());
        assertNull(AppData.share().getCurrentFarmId());
        empty.findViewById(R.id.homeFarmSelectButton).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
