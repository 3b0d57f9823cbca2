/*
 * Edits one diary entry: a row with one text value, keyed by a "yyyy/MM/dd" date in its virtual
 * index and by the author's staff record id in its virtual order. onCreate picks the row in one of
 * three ways: JSON restored from saved state, a copy of the stored row named in the extras, or a
 * new row for today. A date picker can then swap in the user's row for another day, or a new row
 * for that day. onStop and onStart move the typed text between the field and value 0 of curRow,
 * and onSaveInstanceState serializes curRow, so unsaved text survives recreation. The save button
 * writes the text into the row and persists it through DataSource.
 */
package nz.co.fenriria.agrecord.views.diary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.common.RITJsonHelper;
import nz.co.fenriria.agrecord.commonUI.AppAlert;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesColValue;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DiaryEditActivity extends BaseActivity {
    private static final String ARG_ROW = "ROW_ID";
    private static final String ARG_NODE = "NODE_ID";

    TextView nodeTitle;
    EditText diaryText;
    TextView saveButton;

    String nodeId;
    String rowId;
    NodeModel curNode;
    ValuesRowModel curRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_diary);

        diaryText = findViewById(R.id.diaryEditText);

        saveButton = findViewById(R.id.activitySaveAction);
        if (saveButton != null) {
            saveButton.setOnClickListener((View v) -> {
                // Text that is only whitespace is rejected, but the text is stored untrimmed.
                if (diaryText.getText().toString().trim().length() == 0) {
                    AppAlert.showAlertWarning(getString(R.string.diary_validation_empty));
                    return;
                }

                // Copied rows with no values get an empty one added, and new rows come from
                // createWithCount(1), so the text goes into value 0.
                ValuesColValue colValue = curRow.getValues().get(0);
                colValue.setValue(diaryText.getText().toString());
                DataSource.share().saveValuesWithRecord(curRow, curNode);

                // The keyboard is hidden only when some view has focus, because the window token
                // comes from that focused view.
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                DiaryEditActivity.this.finish();
            });
        }

        nodeTitle = findViewById(R.id.activityTitle);
        nodeTitle.setText(getString(R.string.diary_edit_title));

        Bundle args = getIntent().getExtras();
        if (args != null) {
            nodeId = args.getString(IntentFactory.NODE_ID);
            rowId = args.getString(IntentFactory.VALUE_ID);
        }

        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString(ARG_NODE);
            // A restored row makes curRow non-null, so the load-or-create branch below is skipped
            // after recreation.
            curRow = RITJsonHelper.toObject(savedInstanceState.getString(ARG_ROW), ValuesRowModel.class);
        }

        DateTime targetCurrentDate = new DateTime();

        if (nodeId != null) {
            curNode = DataSource.share().getNodeById(nodeId);

            if (curRow == null) {
                if (rowId == null) {
                    // A new entry is dated today and tagged with the signed-in user's staff record
                    // id, so getUserInfo() has to return a user at this point.
                    String userRefString = AppData.share().getUserInfo().getStaffRecordId();
                    curRow = ValuesRowModel.createWithCount(1);
                    // The parent id is set to this node only when the new row has none.
                    if (curRow.getParentId() == null || curRow.getParentId().isEmpty()) {
                        curRow.setParentId(nodeId);
                    }

                    curRow.setVirtualIndex(DateTimeFormat.forPattern("yyyy/MM/dd").print(targetCurrentDate));
                    curRow.setVirtualOrder(userRefString);
                } else {
                    ValuesRowModel sourceRow = DataSource.share().getValueById(rowId);
                    // The screen works on the result of getRawCopy rather than on the row returned
                    // by getValueById.
                    curRow = sourceRow.getRawCopy();

                    if (curRow.getValues().size() == 0) {
                        ValuesColValue colValue = new ValuesColValue();
                        colValue.setTypeId(null);
                        colValue.setValue("");
                        curRow.getValues().add(colValue);
                    }
                }
            }

            // only the author of the entry may edit it
            String userRefString = AppData.share().getUserInfo().getStaffRecordId();
            // Edit rights come from a substring test: the row's virtual order must occur inside
            // the user's staff record id. Rows this screen creates pass the test, because their
            // virtual order is that id.
            if (userRefString.contains(curRow.getVirtualOrder())) {
                saveButton.setVisibility(View.VISIBLE);
                diaryText.setEnabled(true);
            } else {
                saveButton.setVisibility(View.GONE);
                diaryText.setEnabled(false);
            }

            TextView diaryNote = findViewById(R.id.diaryEditNotes);
            // The note shows the weekday name above the date in dd/MM/yyyy form. An index shorter
            // than 10 characters falls back to now inside convertToDate.
            DateTime curDate = convertToDate(curRow.getVirtualIndex());
            diaryNote.setText(curDate.dayOfWeek().getAsText() + "\n" + DateTimeFormat.forPattern("dd/MM/yyyy").print(curDate));
            diaryNote.setOnClickListener((View v) -> {
                BaseActivity activity = AppData.share().getTopActivity();
                LayoutInflater inflater = LayoutInflater.from(activity);
                // The picker is inflated for the top activity from AppData and shown in a dialog,
                // with spinners and no calendar view.
                View content = inflater.inflate(R.layout.view_date_picker, null);
                DatePicker datePicker = content.findViewById(R.id.selectDate);
                datePicker.setCalendarViewShown(false);
                datePicker.setSpinnersShown(true);

                String curDateValue = curRow.getVirtualIndex();

                if (!TextUtils.isEmpty(curDateValue)) {
                    // The stored index is reordered by getDisplayDate and parsed back, so the
                    // picker opens on the entry's day. DatePicker months count from 0, hence the
                    // minus one (March is 2).
                    DateTime curSyncDate = DateTimeFormat.forPattern("dd/MM/yyyy").parseDateTime(getDisplayDate(curDateValue));
                    datePicker.updateDate(curSyncDate.getYear(), curSyncDate.getMonthOfYear() - 1, curSyncDate.getDayOfMonth());
                }

                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setView(content)
                        .setOnCancelListener((DialogInterface dialogInterface) -> {
                        })
                        .show();

                TextView button = content.findViewById(R.id.selectButton);
                button.setOnClickListener((View v1) -> {
                    dialog.dismiss();
                    // Adds one to the picker's month and builds midnight of the chosen day.
                    DateTime selectedDate = new DateTime( datePicker.getYear(),
                                                          datePicker.getMonth() + 1, datePicker.getDayOfMonth(), 0, 0);
                    diaryNote.setText(selectedDate.dayOfWeek().getAsText() + "\n" +
                            DateTimeFormat.forPattern("dd/MM/yyyy").print(selectedDate));

                    // load the entry for the chosen day, or start a new one
                    String dateLabel = DateTimeFormat.forPattern("yyyy/MM/dd").print(selectedDate);
                    // The lookup passes the date label, the user id captured in onCreate and the
                    // node id. A hit is copied into curRow; a miss creates a new row for the
                    // chosen day, tagged with the current user.
                    ValuesRowModel newValue =  DataSource.share().getValueByDate(dateLabel, userRefString, nodeId);
                    if (newValue != null) {
                        curRow = newValue.getRawCopy();
                    } else {
                        String userRef = AppData.share().getUserInfo().getStaffRecordId();
                        curRow = ValuesRowModel.createWithCount(1);
                        if (curRow.getParentId() == null || curRow.getParentId().isEmpty()) {
                            curRow.setParentId(nodeId);
                        }

                        curRow.setVirtualIndex(DateTimeFormat.forPattern("yyyy/MM/dd").print(selectedDate));
                        curRow.setVirtualOrder(userRef);
                    }
                    if (curRow.getValues().size() == 0) {
                        ValuesColValue colValue = new ValuesColValue();
                        colValue.setTypeId(null);
                        colValue.setValue("");
                        curRow.getValues().add(colValue);
                    }

                    // The field and the edit rights are refreshed for the row just chosen. The
                    // previous curRow is replaced, so text typed for the earlier day and not saved
                    // is not carried over.
                    diaryText.setText(curRow.getValues().get(0).getValue());
                    if (userRefString.contains(curRow.getVirtualOrder())) {
                        saveButton.setVisibility(View.VISIBLE);
                        diaryText.setEnabled(true);
                    } else {
                        saveButton.setVisibility(View.GONE);
                        diaryText.setEnabled(false);
                    }
                });
            });

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(ARG_ROW, RITJsonHelper.toString(curRow));
        savedInstanceState.putString(ARG_NODE, nodeId);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (curRow != null) {
            // Refills the text from curRow on every start; onStop keeps what was typed in curRow, so
            // unsaved text comes back as it was.
            diaryText.setText(curRow.getValues().get(0).getValue());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (curRow != null) {
            // Keeps the typed text in curRow while the screen is stopped; onSaveInstanceState
            // serializes it and onStart puts it back into the field.
            curRow.getValues().get(0).setValue(diaryText.getText().toString());
        }
    }

    // converts "yyyy/MM/dd" to "dd/MM/yyyy"
    protected String getDisplayDate(String dateString) {
        // Null input, or input shorter than 10 characters, gives an empty string.
        if (dateString == null || dateString.length() < 10) {
            return "";
        }

         // Characters 0-3 are taken as the year, 5-6 as the month and 8-9 as the day; the
         // separators at positions 4 and 7 are not checked.
         return dateString.substring(8, 10) + "/" + dateString.substring(5, 7) + "/" + dateString.substring(0, 4);
    }


    protected DateTime convertToDate(String dateString) {
        if (dateString == null || dateString.length() < 10) {
            return DateTime.now();
        }

        String yearPart = dateString.substring(0,4);
        String monthPart = dateString.substring(5,7);
        String dayPart = dateString.substring(8,10);

        int year = Integer.parseInt(yearPart);
        int month = Integer.parseInt(monthPart);
        int day = Integer.parseInt(dayPart);

        // The month is 1-based, as in the stored text, and the time is midnight in the default
        // time zone.
        return new DateTime(year, month, day, 0, 0, 0);
    }

}
