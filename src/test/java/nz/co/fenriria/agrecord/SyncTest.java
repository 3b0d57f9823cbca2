/*
 * Exercises the sync path end to end against the test server object. It covers the first pull,
 * two-way row changes, nodes without a type, edits made during a sync, error display, the
 * file-upload chain and token expiry. Tests begin with signInAndPull and edit rows through
 * DataSource, so change records are queued. They then call NetService.syncRequest or post a
 * FileUploadedEvent, and poll with waitFor until the sync version reaches the expected number.
 * Assertions compare local rows, the outgoing change list and the server's stored rows, or the
 * dialogs and toasts shown over HomeActivity.
 */
package nz.co.fenriria.agrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.AppEvents;
import nz.co.fenriria.agrecord.common.CacheTool;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.common.Network.NetService;
import nz.co.fenriria.agrecord.models.FileAttachedModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;
import nz.co.fenriria.agrecord.views.home.HomeActivity;
import nz.co.fenriria.agrecord.views.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends AppTestBase {

    /**
     * Reads the stored text of one cell; it is called only on row ids present in the pulled data.
     */
    private static String value(String rowId, int index) {
        return DataSource.share().getValueById(rowId).getValues().get(index).getValue();
    }

    /**
     * Edits a raw copy of the row and saves it with its parent node, so a change record is queued
     * for the next sync; 0 is the success code from the save.
     */
    private static void edit(String rowId, int index, String text) {
        ValuesRowModel row = DataSource.share().getValueById(rowId).getRawCopy();
        row.getValues().get(index).setValue(text);
        assertEquals(0, DataSource.share().saveValuesWithRecord(row, DataSource.share().getNodeById(row.getParentId())));
    }

    /**
     * Puts the file bytes into the shared cache under the file's id and records a pending file for
     * that row and cell; the upload chain picks this up when a FileUploadedEvent is posted.
     */
    private static void attachFile(String rowId, int index, String content) {
        FileAttachedModel file = new FileAttachedModel();
        file.setObjId("photo-" + rowId);
        file.setParentId(rowId);
        file.setValueIndex(index);
        CacheTool.share().put(file.getObjId(), new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        DataSource.share().updateFileRecord(file);
    }

    /**
     * Opens HomeActivity from the factory intent, so the dialogs and toasts raised during sync
     * have an activity to appear on.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class, IntentFactory.getHome(false)).setup().get();
    }

    @Test
    public void firstPullFillsFarmsAndMenu() {
        signInAndPull();
        assertEquals(1L, (long) AppData.share().getSyncVersion());
        assertEquals("Riverside Farm", DataSource.share().getFarms().get(0).getName());
        assertEquals("Hill Block", DataSource.share().getFarms().get(1).getName());
        assertEquals("Paddocks", DataSource.share().getChilds("farm-1").first().getName());
        // The first farm has seven children, and Paddocks comes first in the order the store
        // returns them.
        assertEquals(7, DataSource.share().getChilds("farm-1").size());
        assertEquals(2, DataSource.share().getSourceById("staff-list").getValues().size());
    }

    @Test
    public void localEditGoesOutAndServerChangeComesBack() {
        signInAndPull();
        edit("stock-2", 1, "Hoggets");
        server.changeRowValue("notice-2", 0, "Shearing moved to Tuesday");
        NetService.share().syncRequest(false);
        waitFor(() -> AppData.share().getSyncVersion() == 3L);

        assertEquals("Hoggets", server.row("stock-2").getAsJsonArray("values").get(1).getAsJsonObject().get("value").getAsString());
        assertEquals("Shearing moved to Tuesday", value("notice-2", 0));
        // An empty update list after the sync shows that the sent change record was cleared from
        // the outgoing queue.
        assertEquals(0, DataSource.share().getOutgoingData().getDataList().getUpdateList().size());
    }

    @Test
    public void untypedNodeDoesNotStopPullOrSync() {
        // One untyped node is added before the first pull and another before a later sync, so both
        // the pull path and the sync path must store such nodes.
        server.addUntypedNode("untyped-1", "farm-2", "Old Shed");
        signInAndPull();
        assertEquals("Old Shed", DataSource.share().getNodeById("untyped-1").getName());

        server.addUntypedNode("untyped-2", "farm-2", "New Shed");
        NetService.share().syncRequest(false);
        waitFor(() -> AppData.share().getSyncVersion() == 3L);
        assertEquals("New Shed", DataSource.share().getNodeById("untyped-2").getName());
    }

    @Test
    public void editMadeWhileSyncIsOutGoesNextTime() {
        signInAndPull();
        edit("stock-2", 1, "Hoggets");
        NetService.share().syncRequest(false);
        // This edit is saved after the request has gone out, so it is not in that batch; at
        // version 2 one update is still queued, and it goes out with the next sync.
        edit("notice-2", 0, "Drench the hoggets");
        waitFor(() -> AppData.share().getSyncVersion() == 2L);
        assertEquals("Hoggets", server.row("stock-2").getAsJsonArray("values").get(1).getAsJsonObject().get("value").getAsString());
        assertEquals(1, DataSource.share().getOutgoingData().getDataList().getUpdateList().size());

        NetService.share().syncRequest(false);
        waitFor(() -> AppData.share().getSyncVersion() == 3L);
        assertEquals("Drench the hoggets", server.row("notice-2").getAsJsonArray("values").get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void errorWithoutDescriptionShowsGenericText() {
        signInAndPull();
        HomeActivity home = home();
        // failNext answers the next call to this path with the given status and body; the body has
        // no error_description, so the toast falls back to the generic server error string.
        server.failNext("/api/sync", 500, "{\"error\": \"server_error\"}");
        NetService.share().syncRequest(false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(home.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSheetSyncShowsItsErrorOnce() {
        signInAndPull();
        HomeActivity home = home();
        String body = "{\"error\": \"maintenance\", \"error_description\": \"Offline until 06:00.\"}";
        // Both the user path and the sync path fail with the same body, so whichever request the
        // sheet's sync sends fails; the checks below then require one dialog and one toast, not a
        // repeat.
        server.failNext("/api/user", 503, body);
        server.failNext("/api/sync", 503, body);
        HomeTest.sheetButton(home, R.string.home_menu_sync);
        // The dispatcher is taken from the service's call factory, so the wait also covers the
        // point where no call is still running and no late error can arrive after the assertions.
        okhttp3.Dispatcher requests = ((okhttp3.OkHttpClient) NetService.share().builder().callFactory()).dispatcher();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && requests.runningCallsCount() == 0);

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Offline until 06:00.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chainUploadsPendingFileBeforeSync() throws Exception {
        signInAndPull();
        attachFile("stock-2", 3, "jpeg bytes");
        home();
        // Posting the event starts the chain: the pending file is uploaded, its cell gets the
        // server file path, the file record goes, and the sync then brings the version to 2.
        EventBus.getDefault().post(new AppEvents.FileUploadedEvent());
        waitFor(() -> AppData.share().getSyncVersion() == 2L);

        String path = value("stock-2", 3);
        // The path must start with the server's files URL and end with the file id; its last
        // segment is then used to fetch the bytes the server stored.
        assertTrue(path, path.startsWith(server.baseUrl() + "files/") && path.endsWith("photo-stock-2"));
        assertNull(DataSource.share().getFirstFile());
        assertEquals(path, server.row("stock-2").getAsJsonArray("values").get(3).getAsJsonObject().get("value").getAsString());
        assertEquals("jpeg bytes", new String(server.storedFile(path.substring(path.lastIndexOf('/') + 1)), StandardCharsets.UTF_8));
    }

    @Test
    public void rejectedUploadStopsTheChain() {
        signInAndPull();
        attachFile("stock-2", 3, "jpeg bytes");
        // With tokens revoked, the upload fails; the chain must stop with the upload error dialog,
        // unlock the overlay opened just before, and leave the version at 1.
        server.revokeTokens();
        HomeActivity home = home();
        home.showLoadingOverlay("sync");
        EventBus.getDefault().post(new AppEvents.FileUploadedEvent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(home.getString(R.string.error_file_upload)));
        assertTrue(home.isUnlocked());
        assertEquals(1L, (long) AppData.share().getSyncVersion());
    }

    @Test
    public void expiredTokenLogsOut() {
        signInAndPull();
        server.revokeTokens();
        HomeActivity home = home();
        NetService.share().syncRequest(false);
        // Polling until the user token becomes null shows that the logout has happened before the
        // toast and the next activity are checked.
        waitFor(() -> AppData.share().getUserToken() == null);

        assertEquals(home.getString(R.string.error_token), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
