/*
 * Runs the planner, notice board, diary, timesheet and stored web page screens end to end, over
 * data that signInAndPull loads from the test server. Each test starts screens from node intents,
 * follows the intent each click starts with next, and reads validation dialog text with warning.
 * Lists keep an add row or add button at position 0. Saved changes are checked twice: on screen
 * after starting the list again, and in DataSource, including the outgoing update list. Checks
 * that depend on the date are built from the current day.
 */
package nz.co.fenriria.agrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;

import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.common.Utils;
import nz.co.fenriria.agrecord.models.ValuesRowModel;
import nz.co.fenriria.agrecord.views.diary.DiaryActivity;
import nz.co.fenriria.agrecord.views.diary.DiaryEditActivity;
import nz.co.fenriria.agrecord.views.notices.NoticeEditActivity;
import nz.co.fenriria.agrecord.views.notices.NoticesActivity;
import nz.co.fenriria.agrecord.views.planner.PlannerActivity;
import nz.co.fenriria.agrecord.views.planner.TaskEditActivity;
import nz.co.fenriria.agrecord.views.planner.TasksListActivity;
import nz.co.fenriria.agrecord.views.timesheet.TimesheetActivity;
import nz.co.fenriria.agrecord.views.timesheet.TimesheetEditActivity;
import nz.co.fenriria.agrecord.views.webview.WebActivity;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends AppTestBase {

    /**
     * Builds the view intent for a node from the pulled data.
     */
    private static Intent node(String id) {
        return IntentFactory.getViewNode(DataSource.share().getNodeById(id));
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call gives a newer start, or
     * null when nothing else was started.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Message of the latest alert dialog; it depends on a dialog having been shown since the last
     * reset.
     */
    private static String warning() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Formats the current date with the given Joda pattern, for comparison with dates the screens
     * show or store.
     */
    private static String today(String pattern) {
        return DateTimeFormat.forPattern(pattern).print(DateTime.now());
    }

    /** Types into an editor, leaves the app and comes back without saving; gives the text shown. */
    private static String typedAfterLeaving(Class<? extends android.app.Activity> editor, Intent intent, int textId) {
        // Pause, stop, restart and resume keep the same activity instance, so the returned text
        // shows whether the editor kept what was typed without saving.
        ActivityController<? extends android.app.Activity> screen = Robolectric.buildActivity(editor, intent).setup();
        ((TextView) screen.get().findViewById(textId)).setText("Typed, not saved");
        screen.pause().stop().restart().resume();
        return text(screen.get(), textId);
    }

    @Test
    public void plannerWeeksDaysAndTasks() {
        signInAndPull();
        PlannerActivity planner = start(PlannerActivity.class, node("planner"));
        ViewPager pages = planner.findViewById(R.id.page_container);
        // Week 1 starts on the Monday from Utils.getMondayDate; each tab title is the week label,
        // a newline and that Monday's short date, and week 2 uses the Monday 7 days later.
        DateTime monday = Utils.getMondayDate();
        assertEquals(planner.getString(R.string.planner_week_1) + "\n" + Utils.dateToStrShortDate(monday), pages.getAdapter().getPageTitle(0));
        assertEquals(planner.getString(R.string.planner_week_2) + "\n" + Utils.dateToStrShortDate(monday.plusDays(7)), pages.getAdapter().getPageTitle(1));
        // Joda numbers Monday 1 to Sunday 7, and the day rows start at position 2, so today is at
        // 1 + day of week; Wednesday is 3 and sits at row 4. The neighbour check wraps from Sunday
        // at row 8 back to Monday at row 2.
        int todayRow = 1 + DateTime.now().getDayOfWeek();
        assertEquals(View.VISIBLE, holder(planner, R.id.optionsList, todayRow).itemView.findViewById(R.id.daysCurrent).getVisibility());
        assertEquals(View.INVISIBLE, holder(planner, R.id.optionsList, todayRow == 8 ? 2 : todayRow + 1).itemView.findViewById(R.id.daysCurrent).getVisibility());

        // Row 2 is Monday, which is passed on as value id "1" and titled with the first day name.
        clickRow(planner, R.id.optionsList, 2);
        Intent day = next(planner);
        assertEquals("1", day.getStringExtra(IntentFactory.VALUE_ID));
        TasksListActivity tasks = start(TasksListActivity.class, day);
        assertEquals(planner.getString(R.string.planner_day_1), text(tasks, R.id.activityTitle));
        // Monday has no tasks yet, so the empty holder shows.
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.levelEmptyHolder).getVisibility());

        clickRow(tasks, R.id.verticalList, 0);
        TaskEditActivity add = start(TaskEditActivity.class, next(tasks));
        assertEquals(add.getString(R.string.planner_new_task), text(add, R.id.activityTitle));
        // Saving with empty text shows the notice validation message; after text is typed, saving
        // finishes the editor.
        add.findViewById(R.id.activitySaveAction).performClick();
        assertEquals(add.getString(R.string.notice_validation_empty), warning());
        ((TextView) add.findViewById(R.id.taskEditText)).setText("Fix the trough float");
        add.findViewById(R.id.activitySaveAction).performClick();
        assertTrue(add.isFinishing());

        // Starting the list again with the same day intent reloads it, and the new task sits at
        // row 1, below the add row.
        tasks = start(TasksListActivity.class, day);
        assertEquals(View.GONE, tasks.findViewById(R.id.levelEmptyHolder).getVisibility());
        assertEquals("Fix the trough float", ((TextView) holder(tasks, R.id.verticalList, 1).itemView.findViewById(R.id.daysTitleText)).getText().toString());
        clickRow(tasks, R.id.verticalList, 1);
        TaskEditActivity edit = start(TaskEditActivity.class, next(tasks));
        // An existing task's editor is titled with the day name instead of the new-task text.
        assertEquals(planner.getString(R.string.planner_day_1), text(edit, R.id.activityTitle));
        ((TextView) edit.findViewById(R.id.taskEditText)).setText("Fix both trough floats");
        edit.findViewById(R.id.activitySaveAction).performClick();
        // Tasks are looked up by node, Monday's short date and day "1"; the add and the later edit
        // of this task together leave one outgoing update.
        ValuesRowModel saved = DataSource.share().getTasksForDay("planner", Utils.dateToStrShortDate(monday), "1").first();
        assertEquals("Fix both trough floats", saved.getValues().get(0).getValue());
        assertEquals(1, DataSource.share().getOutgoingData().getDataList().getUpdateList().size());
    }

    @Test
    public void noticesNewestFirstWithPriority() {
        signInAndPull();
        NoticesActivity notices = start(NoticesActivity.class, node("notices"));
        assertEquals("Notice Board", text(notices, R.id.activityTitle));
        // Row 0 is the add row; row 1 is the newest notice, which is not high priority, and row 2
        // is a high-priority one, marked by the visible indicator and its red title.
        View newest = holder(notices, R.id.verticalList, 1).itemView;
        View high = holder(notices, R.id.verticalList, 2).itemView;
        assertEquals("Shearing gang arrives Monday", ((TextView) newest.findViewById(R.id.noticesTitleText)).getText().toString());
        assertEquals(View.INVISIBLE, newest.findViewById(R.id.noticesCurrent).getVisibility());
        assertEquals(View.VISIBLE, high.findViewById(R.id.noticesCurrent).getVisibility());
        assertEquals(ContextCompat.getColor(notices, R.color.appRed), ((TextView) high.findViewById(R.id.noticesTitleText)).getCurrentTextColor());

        clickRow(notices, R.id.verticalList, 0);
        NoticeEditActivity add = start(NoticeEditActivity.class, next(notices));
        assertEquals(add.getString(R.string.planner_new_notice), text(add, R.id.activityTitle));
        add.findViewById(R.id.activitySaveAction).performClick();
        assertEquals(add.getString(R.string.notice_validation_empty), warning());
        // One click on the priority switch turns a new notice to high, and its label shows the
        // high text.
        add.findViewById(R.id.noticePriority).performClick();
        assertEquals(add.getString(R.string.notice_type_high), text(add, R.id.noticePriority));
        ((TextView) add.findViewById(R.id.noticeText)).setText("Gate on the river flats is broken");
        add.findViewById(R.id.activitySaveAction).performClick();

        notices = start(NoticesActivity.class, node("notices"));
        // Five items: the add row and four notices, with the new one first and marked high.
        assertEquals(5, ((androidx.recyclerview.widget.RecyclerView) notices.findViewById(R.id.verticalList)).getAdapter().getItemCount());
        View added = holder(notices, R.id.verticalList, 1).itemView;
        assertEquals("Gate on the river flats is broken", ((TextView) added.findViewById(R.id.noticesTitleText)).getText().toString());
        assertEquals(View.VISIBLE, added.findViewById(R.id.noticesCurrent).getVisibility());

        // The test expects row 3 to be notice-1, a high-priority notice; turning its switch off
        // and saving sets its virtual index to the low value.
        clickRow(notices, R.id.verticalList, 3);
        NoticeEditActivity edit = start(NoticeEditActivity.class, next(notices));
        assertEquals("Notice Board", text(edit, R.id.activityTitle));
        assertTrue(((android.widget.Switch) edit.findViewById(R.id.noticePriority)).isChecked());
        edit.findViewById(R.id.noticePriority).performClick();
        edit.findViewById(R.id.activitySaveAction).performClick();
        assertEquals("notice-low", DataSource.share().getValueById("notice-1").getVirtualIndex());
    }

    @Test
    public void diaryOwnEntriesOtherDaysAndOthersReadOnly() {
        signInAndPull();
        // A one-column entry dated yesterday under another staff record id; diary entries keep a
        // yyyy/MM/dd date in the virtual index and the owner's staff record in the virtual order.
        ValuesRowModel bens = ValuesRowModel.createWithCount(1);
        bens.setParentId("diary");
        bens.setVirtualIndex(DateTimeFormat.forPattern("yyyy/MM/dd").print(DateTime.now().minusDays(1)));
        bens.setVirtualOrder("12:Ben Cole:");
        bens.getValues().get(0).setValue("Drenched the calves.");
        DataSource.share().saveValues(bens);

        DiaryActivity diary = start(DiaryActivity.class, node("diary"));
        // Subtracting one for the add row at position 0 leaves three entries; the other owner's
        // entry is at row 2 with the name upper-cased.
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) diary.findViewById(R.id.dataList)).getAdapter().getItemCount() - 1);
        assertEquals("BEN COLE", ((TextView) holder(diary, R.id.dataList, 2).itemView.findViewById(R.id.diaryTitle)).getText().toString());

        // An entry that belongs to another staff member opens read-only: the save action is hidden
        // and the text is disabled.
        clickRow(diary, R.id.dataList, 2);
        DiaryEditActivity other = start(DiaryEditActivity.class, next(diary));
        assertEquals(View.GONE, other.findViewById(R.id.activitySaveAction).getVisibility());
        assertFalse(other.findViewById(R.id.diaryEditText).isEnabled());

        // The add button opens today's entry for the signed-in user; with no entry yet there is no
        // value id, and the notes line ends with today's date.
        holder(diary, R.id.dataList, 0).itemView.findViewById(R.id.diaryAddButton).performClick();
        Intent todays = next(diary);
        assertNull(todays.getStringExtra(IntentFactory.VALUE_ID));
        DiaryEditActivity own = start(DiaryEditActivity.class, todays);
        assertTrue(text(own, R.id.diaryEditNotes).endsWith(today("dd/MM/yyyy")));
        // An empty diary text is refused with the diary validation message.
        own.findViewById(R.id.activitySaveAction).performClick();
        assertEquals(own.getString(R.string.diary_validation_empty), warning());
        ((TextView) own.findViewById(R.id.diaryEditText)).setText("Tested the bore pump.");
        own.findViewById(R.id.activitySaveAction).performClick();
        // The saved entry is found by today's yyyy/MM/dd date, the signed-in user's staff record
        // id and the diary node.
        ValuesRowModel saved = DataSource.share().getValueByDate(today("yyyy/MM/dd"), "11:Anna Reid:", "diary");
        assertEquals("Tested the bore pump.", saved.getValues().get(0).getValue());

        // Starting the same intent again and picking yesterday, a day with no entry of the user's
        // own, shows empty text and leaves the save action available.
        DiaryEditActivity picking = start(DiaryEditActivity.class, todays);
        picking.findViewById(R.id.diaryEditNotes).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Joda months run 1 to 12 while DatePicker months start at 0, hence the minus one.
        DateTime yesterday = DateTime.now().minusDays(1);
        ((DatePicker) picker.findViewById(R.id.selectDate)).updateDate(yesterday.getYear(), yesterday.getMonthOfYear() - 1, yesterday.getDayOfMonth());
        picker.findViewById(R.id.selectButton).performClick();
        assertEquals("", text(picking, R.id.diaryEditText));
        assertEquals(View.VISIBLE, picking.findViewById(R.id.activitySaveAction).getVisibility());

        // Without user info, both adding and opening an entry show the refresh warning and start
        // nothing.
        AppData.share().setUserInfo(null);
        holder(diary, R.id.dataList, 0).itemView.findViewById(R.id.diaryAddButton).performClick();
        assertEquals("Please refresh data to update user information.", warning());
        assertNull(next(diary));
        // Resetting clears the latest dialog, so the second warning check can only pass if a new
        // dialog appears.
        ShadowAlertDialog.reset();
        clickRow(diary, R.id.dataList, 2);
        assertEquals("Please refresh data to update user information.", warning());
        assertNull(next(diary));
    }

    @Test
    public void editorsKeepTypedTextWhenLeftAndResumed() {
        signInAndPull();
        NoticesActivity notices = start(NoticesActivity.class, node("notices"));
        // Row 3 opens an existing notice; each editor below is reached as in the tests above, and
        // each must keep unsaved text after the app is left and resumed.
        clickRow(notices, R.id.verticalList, 3);
        assertEquals("Typed, not saved", typedAfterLeaving(NoticeEditActivity.class, next(notices), R.id.noticeText));

        PlannerActivity planner = start(PlannerActivity.class, node("planner"));
        clickRow(planner, R.id.optionsList, 2);
        TasksListActivity tasks = start(TasksListActivity.class, next(planner));
        clickRow(tasks, R.id.verticalList, 0);
        assertEquals("Typed, not saved", typedAfterLeaving(TaskEditActivity.class, next(tasks), R.id.taskEditText));

        DiaryActivity diary = start(DiaryActivity.class, node("diary"));
        holder(diary, R.id.dataList, 0).itemView.findViewById(R.id.diaryAddButton).performClick();
        assertEquals("Typed, not saved", typedAfterLeaving(DiaryEditActivity.class, next(diary), R.id.diaryEditText));
    }

    @Test
    public void timesheetStaffWeekEntriesAndTotals() {
        signInAndPull();
        // Opening the timesheet shows a staff picker; confirming it without a change selects the
        // signed-in user's name, which is also stored in AppData.
        TimesheetActivity timesheet = start(TimesheetActivity.class, node("timesheet"));
        AlertDialog staff = ShadowAlertDialog.getLatestAlertDialog();
        staff.findViewById(R.id.selectButton).performClick();
        assertEquals("Anna Reid", AppData.share().getTimesheetUser());
        assertEquals("Anna Reid", text(timesheet, R.id.timesheetUser));
        // The week total starts at 0.00 hours.
        assertEquals(timesheet.getString(R.string.timesheet_total_hours_week, "0.00"), text(timesheet, R.id.timesheetTotalHoursWeek));

        // Row 0 adds an entry; editor row 1 holds the start time, as the list later shows, and row
        // 2 the other time.
        clickRow(timesheet, R.id.dataList, 0);
        TimesheetEditActivity add = start(TimesheetEditActivity.class, next(timesheet));
        setTime(add, 1, 16, 0);
        setTime(add, 2, 7, 30);
        // A start of 16:00 with row 2 at 07:30 is refused, so the editor does not finish.
        add.findViewById(R.id.activitySaveAction).performClick();
        assertFalse(add.isFinishing());
        setTime(add, 1, 7, 30);
        setTime(add, 2, 16, 0);
        ((TextView) holder(add, R.id.verticalList, 3).itemView.findViewById(R.id.valuesEditValue)).setText("0.5");
        // 07:30 to 16:00 spans 8.5 hours, and the 0.5 typed into row 3 brings both the day total
        // and the week total to 8.00.
        add.findViewById(R.id.activitySaveAction).performClick();
        assertTrue(add.isFinishing());

        timesheet = start(TimesheetActivity.class, node("timesheet"));
        assertEquals(timesheet.getString(R.string.timesheet_total_hours_week, "8.00"), text(timesheet, R.id.timesheetTotalHoursWeek));
        // List row 1 is the entry with its start time; row 2 is that day's total.
        View entry = holder(timesheet, R.id.dataList, 1).itemView;
        assertEquals(timesheet.getString(R.string.timesheet_list_start, "07:30"), ((TextView) entry.findViewById(R.id.timesheetStart)).getText().toString());
        View dayTotal = holder(timesheet, R.id.dataList, 2).itemView;
        assertEquals(timesheet.getString(R.string.timesheet_total_hours, "8.00"), ((TextView) dayTotal.findViewById(R.id.timesheetEntryTotalHours)).getText().toString());

        clickRow(timesheet, R.id.dataList, 1);
        TimesheetEditActivity edit = start(TimesheetEditActivity.class, next(timesheet));
        // An existing entry's editor is titled with the staff member's name.
        assertEquals("Anna Reid", text(edit, R.id.activityTitle));

        timesheet.findViewById(R.id.timesheetWeek).performClick();
        AlertDialog week = ShadowAlertDialog.getLatestAlertDialog();
        // Wheel position 1 selects last week, which has no entries, so the week total returns to
        // 0.00.
        HomeTest.pickOnWheel(week.findViewById(R.id.wheel_view_wv), 1);
        week.findViewById(R.id.selectButton).performClick();
        assertEquals(timesheet.getString(R.string.timesheet_last_week), text(timesheet, R.id.timesheetWeek));
        assertEquals(timesheet.getString(R.string.timesheet_total_hours_week, "0.00"), text(timesheet, R.id.timesheetTotalHoursWeek));
    }

    /**
     * Opens the time dialog for the given editor row, sets the hour and minute, and confirms. It
     * then idles the main looper so posted work runs before the next step.
     */
    private static void setTime(TimesheetEditActivity editor, int position, int hour, int minute) {
        holder(editor, R.id.verticalList, position).itemView.findViewById(R.id.valuesClickFrame).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = dialog.findViewById(R.id.selectTime);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        dialog.findViewById(R.id.selectButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webPageShowsStoredHtmlWithLocalLinks() throws Exception {
        signInAndPull();
        // The guide node's stored HTML is loaded with a base URL. While no local copy exists, its
        // link to safety-plan.pdf points at the server, and a loading animation runs.
        WebActivity web = start(WebActivity.class, node("guide"));
        assertEquals("Farm Safety Guide", text(web, R.id.activityTitle));
        WebView page = web.findViewById(R.id.webView);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("href=\"" + server.baseUrl() + "files/safety-plan.pdf\""));
        assertNotNull(web.findViewById(R.id.webLoading).getAnimation());

        // Finishing the page shows the WebView and hides the loading view.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.INVISIBLE, web.findViewById(R.id.webLoading).getVisibility());

        // Once the file exists in the external files folder, a newly started screen rewrites its
        // link to a FileProvider content Uri, while the image keeps its server address.
        Files.writeString(new File(web.getExternalFilesDir(null), "safety-plan.pdf").toPath(), "plan");
        WebActivity local = start(WebActivity.class, node("guide"));
        html = shadowOf((WebView) local.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("href=\"content://.fileprovider/"));
        assertTrue(html.contains("src=\"" + server.baseUrl() + "files/yard-map.jpg\""));

        WebView view = local.findViewById(R.id.webView);
        // Spreadsheet and document links open as view intents typed application/vnd.ms-excel and
        // application/msword, and other web links open with their address. Asset file URLs return
        // false, so the WebView loads them itself.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://farm-portal.example/stock.xls");
        assertEquals("application/vnd.ms-excel", next(local).getType());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://farm-portal.example/plan.docx");
        assertEquals("application/msword", next(local).getType());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://farm-portal.example/news");
        assertEquals("https://farm-portal.example/news", next(local).getDataString());
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/x.html"));

        // After recreate, the new activity loads the page again.
        ActivityController<WebActivity> rotated = Robolectric.buildActivity(WebActivity.class, node("guide")).setup().recreate();
        assertNotNull(shadowOf((WebView) rotated.get().findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
    }
}
