/*
 * Unit tests, run under Robolectric, that pin down what Utils returns for a set of fixed inputs.
 * They cover working-hour totals from a row of four time strings, start/finish validation, and
 * staff names taken from colon-separated records. They also cover the date and planner-day
 * helpers, and check that clearData resets the AppData sync state and empties the Realm store.
 */
package nz.co.fenriria.agrecord.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;

import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Fills a four-value row in the order start, finish, pause, unpaid, which is the order the
     * getTotalHours assertions below rely on.
     */
    private static ValuesRowModel times(String start, String finish, String pause, String unpaid) {
        ValuesRowModel row = ValuesRowModel.createWithCount(4);
        String[] values = {start, finish, pause, unpaid};
        for (int i = 0; i < values.length; i++) row.getValues().get(i).setValue(values[i]);
        return row;
    }

    @Test
    public void totalHoursTakeOffBreaksAndNeverGoNegative() {
        // 08:00 to 17:00 is 9 h, or 32,400,000 ms; a 0.5 h pause takes off 1,800,000 ms, leaving
        // 30,600,000 ms, which formats as 8.50 hours.
        assertEquals(30_600_000L, Utils.getTotalHours(times("08:00", "17:00", "0.5", "")));
        assertEquals("8.50", Utils.getTotalHoursInString(30_600_000L));
        // The unparsable pause counts as nothing and only the unpaid 1 h comes off: 32,400,000 -
        // 3,600,000 = 28,800,000.
        assertEquals(28_800_000L, Utils.getTotalHours(times("08:00", "17:00", "half", "1")));
        // A finish before the start gives zero, not a negative span.
        assertEquals(0L, Utils.getTotalHours(times("17:00", "08:00", "", "")));
        // A 2 h pause on a 1 h span is held at zero.
        assertEquals(0L, Utils.getTotalHours(times("08:00", "09:00", "2", "")));
        // An empty start acts as 00:00 here, so a 01:00 finish gives exactly one hour.
        assertEquals(3_600_000L, Utils.getTotalHours(times("", "01:00", "", "")));
        // A row with fewer than four values gives zero rather than throwing.
        assertEquals(0L, Utils.getTotalHours(ValuesRowModel.createWithCount(1)));
    }

    @Test
    public void timesAreValidUnlessFinishIsBeforeStart() {
        assertTrue(Utils.validateTime("08:00", "08:00"));
        assertTrue(Utils.validateTime("08:00", "17:30"));
        assertFalse(Utils.validateTime("17:30", "08:00"));
        // A null or unparsable start is accepted rather than rejected.
        assertTrue(Utils.validateTime(null, "08:00"));
        assertTrue(Utils.validateTime("late", "08:00"));
    }

    @Test
    public void namesComeFromStaffRecords() {
        // Only the full id:name: form yields a name; a missing trailing colon or an empty string
        // gives null.
        assertEquals("Anna Reid", Utils.getStaffName("11:Anna Reid:"));
        assertNull(Utils.getStaffName("11:Anna Reid"));
        assertNull(Utils.getStaffName(""));
        // extractUser falls back step by step: a full record gives its middle field, two fields
        // give the second, plain text comes back unchanged and null stays null.
        assertEquals("Anna Reid", Utils.extractUser("11:Anna Reid:"));
        assertEquals("bob", Utils.extractUser("x:bob"));
        assertEquals("Anna Reid", Utils.extractUser("Anna Reid"));
        assertNull(Utils.extractUser(null));
    }

    @Test
    public void datesAndPlannerDays() {
        // Joda-Time numbers Monday as day 1.
        assertEquals(1, Utils.getMondayDate().getDayOfWeek());
        // The date is written as day/month/year, and the time of day is dropped.
        assertEquals("05/03/2025", Utils.dateToStrShortDate(new DateTime(2025, 3, 5, 23, 59)));
        assertEquals("Any day this week", Utils.getPlannerDayByIndex(0));
        assertEquals("Sunday", Utils.getPlannerDayByIndex(7));
        // Index 7 is the last planner day; anything past it gives an empty string, not an
        // exception.
        assertEquals("", Utils.getPlannerDayByIndex(8));
        // Each ':', '/', '?' and '*' turns into an underscore, while dots are kept.
        assertEquals("http___a.example_x_y.jpg_q_", Utils.generateNameFromUrl("http://a.example/x/y.jpg?q*"));
    }

    @Test
    public void clearDataForgetsTheSyncAndTheRecords() {
        // The singletons are reset first so that state left by other tests cannot affect these
        // checks.
        AppData.reset();
        DataSource.reset();
        AppData.share().setSyncVersion(5L);
        AppData.share().setSyncDate(DateTime.now());
        AppData.share().setTimesheetUser("Anna Reid");
        Realm realm = DataSource.share().source();
        realm.beginTransaction();
        realm.insert(ValuesRowModel.createWithCount(1));
        realm.commitTransaction();

        assertEquals(0, Utils.clearData());
        assertEquals(0L, (long) AppData.share().getSyncVersion());
        assertFalse(AppData.isSynced());
        assertNull(AppData.share().getSyncDate());
        assertNull(AppData.share().getTimesheetUser());
        // After clearing, the update date is pushed more than 23 hours into the future.
        assertTrue(AppData.share().getUpdateDate().isAfter(DateTime.now().plusHours(23)));
        assertEquals(0, DataSource.share().source().where(ValuesRowModel.class).findAll().size());
    }
}
