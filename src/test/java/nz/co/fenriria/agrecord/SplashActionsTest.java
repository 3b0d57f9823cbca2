/*
 * Drives the splash screen's three test buttons under Robolectric and checks their effect on the
 * shared stores. Each test first presses the first button, which pulls the sample data, and waits
 * for that pull to finish. The delete and backup tests then press the second and third buttons
 * against the pulled state. The backup test sets a system property to a temporary directory, so
 * the uploaded database copy can be read back from disk.
 */
package nz.co.fenriria.agrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.models.ValuesColValue;
import nz.co.fenriria.agrecord.views.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActionsTest extends AppTestBase {
    private static final String TEST_ROW = "8e3528c4-12e6-42f7-bed2-c66ddf5c0609";

    /**
     * Returns the activity only once a sync date is set and both farms are stored, so callers act
     * on the pulled data rather than on an empty store.
     */
    private SplashActivity pulled() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.spalshTest1).performClick();
        waitFor(() -> AppData.share().getSyncDate() != null && DataSource.share().getFarms().size() == 2);
        return splash;
    }

    @Test
    public void pullSavesTheSampleData() {
        pulled();
        assertEquals(1L, (long) AppData.share().getSyncVersion());
        assertEquals("Stock Records", DataSource.share().getNodeById("stock").getName());
    }

    @Test
    public void deleteRemovesTheRowWithItsValues() {
        SplashActivity splash = pulled();
        // The value count is taken before the delete, so the check below can expect exactly five
        // fewer: the values this test expects the row to own.
        int values = DataSource.share().source().where(ValuesColValue.class).findAll().size();
        splash.findViewById(R.id.spalshTest2).performClick();

        assertNull(DataSource.share().getValueById(TEST_ROW));
        assertEquals(values - 5, DataSource.share().source().where(ValuesColValue.class).findAll().size());
    }

    @Test
    public void backupUploadsDatabaseCopyToDropbox() throws Exception {
        File dropbox = Files.createTempDirectory("dropbox").toFile();
        System.setProperty("dropbox.standin.dir", dropbox.getPath());
        SplashActivity splash = pulled();
        splash.findViewById(R.id.spalshTest3).performClick();
        // The first press is made before any token is stored and must leave getDropbox null; the
        // second press, after setDropboxToken, must create it.
        assertNull(AgRecordApplication.getDropbox());

        AppData.share().setDropboxToken("dropbox-token");
        splash.findViewById(R.id.spalshTest3).performClick();
        // The copy is expected under androidCache inside the temporary directory, with the same
        // name as the local copy in the app's files directory.
        File copy = new File(dropbox, "androidCache/realm_copy.realm");
        waitFor(copy::exists);
        assertNotNull(AgRecordApplication.getDropbox());
        // Waiting for equal lengths, not just for the file to exist, means the content check reads
        // the whole uploaded copy.
        waitFor(() -> copy.length() == new File(splash.getFilesDir(), "realm_copy.realm").length());
        assertTrue(new String(Files.readAllBytes(copy.toPath())).contains("Riverside Farm"));
    }
}
