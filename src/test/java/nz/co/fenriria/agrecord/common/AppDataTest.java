/*
 * Checks that AppData keeps its values in the default shared preferences and reads them back after
 * reset. The farm, sync date and sync version are stored per user prefix, so switching to another
 * prefix shows empty values. A sync date cleared with null reads back as null, and user info is
 * saved and restored as JSON.
 */
package nz.co.fenriria.agrecord.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import nz.co.fenriria.agrecord.models.UserInfoModel;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    @Before
    public void fresh() {
        // Each later reset in these tests is what forces values to be read back from preferences,
        // as the assertions after it show.
        AppData.reset();
    }

    @Test
    public void syncStateIsKeptPerUser() {
        AppData.share().setUserPrefix("anna");
        AppData.share().setCurrentFarmId("farm-1");
        AppData.share().setSyncVersion(4L);
        AppData.share().setSyncDate(new DateTime(2025, 3, 10, 8, 0));
        AppData.reset();
        assertEquals("farm-1", AppData.share().getCurrentFarmId());
        assertEquals(new DateTime(2025, 3, 10, 8, 0), AppData.share().getSyncDate());
        assertTrue(AppData.isSynced());
        // The preference key is the fixed name with the user prefix appended, which is why a
        // different prefix finds nothing.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("CURRENT_FARManna"));

        AppData.share().setUserPrefix("ben");
        AppData.reset();
        assertNull(AppData.share().getCurrentFarmId());
        assertNull(AppData.share().getSyncDate());
        assertFalse(AppData.isSynced());
        // With no sync recorded under this prefix, the update date reads as epoch zero.
        assertEquals(0L, AppData.share().getUpdateDate().getMillis());
    }

    @Test
    public void neverSyncedIsStoredAsZeroAndUserInfoAsJson() {
        AppData.share().setSyncDate(DateTime.now());
        // Setting null after a real date checks that the stored value is replaced, not left as the
        // earlier date.
        AppData.share().setSyncDate(null);
        UserInfoModel info = RITJsonHelper.toObject("{\"user_id\": 11, \"staff_record_id\": \"11:Anna Reid:\"}", UserInfoModel.class);
        AppData.share().setUserInfo(info);
        AppData.reset();
        assertNull(AppData.share().getSyncDate());
        assertEquals("11:Anna Reid:", AppData.share().getUserInfo().getStaffRecordId());
        assertEquals(11L, (long) AppData.share().getUserInfo().getUserId());
    }
}
