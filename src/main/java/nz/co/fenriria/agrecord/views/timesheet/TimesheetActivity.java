/*
 * Shows one staff member's timesheet entries for a node, for the current week or one of the two
 * weeks before it. onCreate wires the two pickers, takes the user from AppData and takes the node
 * from the intent or saved state. onStart then either asks for a user first or loads the data.
 * Both pickers end in setupData, which queries the week's rows from DataSource, flattens them
 * through convertData into header, entry and day-total items, and hands them to TimesheetAdapter.
 * The chosen user is written to AppData, where onCreate reads it next time.
 */
package nz.co.fenriria.agrecord.views.timesheet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.common.Utils;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.commonUI.SelectorView;
import nz.co.fenriria.agrecord.models.DataListModel;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.RealmString;
import nz.co.fenriria.agrecord.models.TimeSheetItemModel;
import nz.co.fenriria.agrecord.models.ValueTypeModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;

public class TimesheetActivity extends BaseActivity {

    // saved-state key
    private static final String ARG_NODE = "NODE_ID";

    // UI
    ImageView homeButton;
    TextView titleText;
    TextView weekText;
    TextView userText;
    TextView totalHoursWeekText;
    RecyclerView dataList;

    TimesheetAdapter listAdapter;

    // Logic related params:
    String nodeId;
    String userId;
    /**
     * Number of weeks back from the current week (0, 1 or 2), taken from the week picker's index.
     * It is not saved, so a recreated screen starts at 0.
     */
    int weekOffset;
    NodeModel curNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timesheet);
        homeButton = findViewById(R.id.activityHomeAction);
        if (homeButton != null) {
            homeButton.setOnClickListener(v -> {
                BaseActivity topA = AppData.share().getTopActivity();
                if (topA != null)
                {
                    Intent intent = IntentFactory.getHome(false);
                    if (intent != null)
                        topA.startActivity(intent);
                }
            });
        }

        titleText = findViewById(R.id.activityTitle);
        titleText.setText(getString(R.string.timesheet_title));

        weekText = findViewById(R.id.timesheetWeek);
        userText = findViewById(R.id.timesheetUser);
        totalHoursWeekText = findViewById(R.id.timesheetTotalHoursWeek);
        dataList = findViewById(R.id.dataList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        dataList.setLayoutManager(layoutManager);

        userText.setOnClickListener(v -> selectUser());
        weekText.setOnClickListener(v -> selectWeek());

        // A null user means none has been chosen yet, which makes onStart open the user picker.
        userId = AppData.share().getTimesheetUser();
        userText.setText(userId);

        Bundle params = getIntent().getExtras();
        if (params != null) {
            nodeId = params.getString(IntentFactory.NODE_ID);
        }

        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString(ARG_NODE);
        }

        if (nodeId != null) {
            curNode = DataSource.share().getNodeById(nodeId);
        }
    }

    /**
     * Builds a wheel picker from the staff list named by the node's first column whose source type
     * is "staff". It returns without showing anything if there is no node, no such column, or no
     * non-empty list. Picking a name stores it in AppData and in the field, then reloads the data.
     */
    void selectUser() {
        if (curNode == null)
            return;

        String sourceId = null;
        for (ValueTypeModel col : curNode.getColumns()) {
            if (TextUtils.equals(col.getSourceType(), "staff")) {
                sourceId = col.getSourceId();
                break;
            }
        }
        if (sourceId == null)
            return;

        AlertDialog selectDialog;
        TextView wpSelect;
        @SuppressLint("InflateParams") View wpView = LayoutInflater.from(this).inflate(R.layout.selector_view, null);
        final SelectorView wheelView = wpView.findViewById(R.id.wheel_view_wv);

        ArrayList<String> items = new ArrayList<>(30);
        int currentSelection = 0;
        DataListModel staffNames = DataSource.share().getSourceById(sourceId);
        if (staffNames != null && staffNames.getValues().size() >= 1) {
            int index = 0;
            for (RealmString name : staffNames.getValues()) {
                String value = name.getValue();
                // Preselects the current user. If the name appears more than once the last index
                // wins, and with no match the first item stays selected.
                if (value.equals(userId))
                    currentSelection = index;
                index++;

                items.add(value);
            }

            wheelView.setItems(items);
            wheelView.setSeletion(currentSelection);
        } else
            return;

        // Cancelling while no user is set closes the screen, because there would be nothing to
        // show.
        selectDialog = new AlertDialog.Builder(this).setView(wpView).setOnCancelListener(dialog -> {
            if (userId == null)
                finish();
        }).show();
        wpSelect = wpView.findViewById(R.id.selectButton);
        wpSelect.setOnClickListener(v -> {
            selectDialog.dismiss();
            userId = wheelView.getSeletedItem();
            AppData.share().setTimesheetUser(userId);
            userText.setText(userId);

            setupData();
        });
    }

    /**
     * The picker index doubles as the week offset: item 0 is the current week, 1 is last week and
     * 2 is the week before that.
     */
    void selectWeek() {
        @SuppressLint("InflateParams") View wpView = LayoutInflater.from(this).inflate(R.layout.selector_view, null);
        final SelectorView wheelView = wpView.findViewById(R.id.wheel_view_wv);
        ArrayList<String> items = new ArrayList<>(3);
        items.add(getString(R.string.timesheet_current_week));
        items.add(getString(R.string.timesheet_last_week));
        items.add(getString(R.string.timesheet_the_week_before_last));

        wheelView.setItems(items);
        wheelView.setSeletion(0);

        AlertDialog selectDialog = new AlertDialog.Builder(this).setView(wpView).setOnCancelListener(dialog -> {
            if (userId == null)
                finish();
        }).show();
        TextView wpSelect = wpView.findViewById(R.id.selectButton);
        wpSelect.setOnClickListener(v -> {
            selectDialog.dismiss();
            weekOffset = wheelView.getSeletedIndex();
            weekText.setText(wheelView.getSeletedItem());

            setupData();
        });
    }

    protected void setupData() {
        // withDayOfWeek(MONDAY) moves within the ISO week, which starts on Monday, and keeps the
        // time of day. On a Sunday it gives the Monday six days earlier, and with weekOffset 2 the
        // result is then moved back two more weeks.
        DateTime baseDate = new DateTime().withDayOfWeek(DateTimeConstants.MONDAY);
        baseDate = baseDate.minusWeeks(weekOffset);

        // The user passed here is the one held in AppData, which selectUser keeps equal to userId.
        ArrayList<ValuesRowModel> weekData = DataSource.share().getTimesheetsFromDay(nodeId, AppData.share().getTimesheetUser(), baseDate);
        listAdapter = new TimesheetAdapter(convertData(weekData), curNode, this);
        dataList.setAdapter(listAdapter);
    }

    // Builds the list rows: a header, each entry, and a day-total row after each day's entries
    private ArrayList<TimeSheetItemModel> convertData(ArrayList<ValuesRowModel> data) {
        // Grouping relies on each day's rows arriving next to each other, because a day total is
        // emitted each time the date changes. Example: day A rows of 2 and 3 units, then day B
        // with 1, give header, A entry, A entry, A total 5, B entry, B total 1, and a week total
        // of 6.
        ArrayList<TimeSheetItemModel> converted = new ArrayList<>();

        TimeSheetItemModel header = new TimeSheetItemModel();
        converted.add(header);

        long totalHoursWeek = 0L;
        long totalHourDays = 0L;
        DateTime prevDate = null;
        for (ValuesRowModel row : data) {
            // virtualIndex holds the entry date as yyyy/MM/dd, the same pattern
            // TimesheetEditActivity writes for new rows. A row in any other format makes
            // parseDateTime throw.
            DateTime date = DateTimeFormat.forPattern("yyyy/MM/dd").parseDateTime(row.getVirtualIndex());

            // The first two values of a row are its start and end times, so every row needs at
            // least two values.
            String startTime = row.getValues().get(0).getValue();
            String endTime = row.getValues().get(1).getValue();
            Long totalHours = Utils.getTotalHours(row);

            if (date.isEqual(prevDate)) {
                totalHourDays = totalHourDays + totalHours;
            }
            else {
                if (prevDate != null)
                    converted.add(new TimeSheetItemModel(prevDate, totalHourDays));
                totalHourDays = totalHours;
                prevDate = date;
            }
            totalHoursWeek = totalHoursWeek + totalHours;

            TimeSheetItemModel item = new TimeSheetItemModel(row, date, startTime, endTime, totalHours);

            converted.add(item);
        }
        // Closes the last day, which the loop never closes because no later date follows it. With
        // no rows, only the header is returned.
        if (prevDate != null)
            converted.add(new TimeSheetItemModel(prevDate, totalHourDays));

        // The week total label is updated here, as a side effect of the conversion.
        totalHoursWeekText.setText(String.format(getString(R.string.timesheet_total_hours_week), Utils.getTotalHoursInString(totalHoursWeek)));

        return converted;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no user yet the picker opens first, and its select button then calls setupData.
        if (userId == null) {
            selectUser();
        }
        else {
            setupData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outSate)
    {
        // Only the node id is saved: the user comes back from AppData and the week offset resets
        // to 0.
        outSate.putString(ARG_NODE, nodeId);
        super.onSaveInstanceState(outSate);
    }
}
