/*
 * Edits or creates one timesheet row of a node. onCreate picks the row to edit: one restored from
 * saved state as JSON, a copy of a stored row named by the intent, or a new five-value row stamped
 * with the node, the AppData user and today's date. onStart binds that row and the node's columns
 * to TimesheetEditAdapter. The save action applies default times, checks the entry, writes it
 * through DataSource and closes the screen.
 */
package nz.co.fenriria.agrecord.views.timesheet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.common.RITJsonHelper;
import nz.co.fenriria.agrecord.commonUI.AppAlert;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class TimesheetEditActivity extends BaseActivity {

    // saved-state keys
    private static final String ARG_NODE = "NODE_ID";
    private static final String ARG_ROW = "ROW_ID";

    // UI
    TextView saveButton;
    TextView nodeTitle;
    RecyclerView rowList;
    TimesheetEditAdapter listAdapter;

    // Logic related params:
    String nodeId;
    /**
     * Id of a stored row to edit; null means a new entry.
     */
    String rowId;

    // Current record:
    NodeModel curNode;
    /**
     * The row being edited. It is saved whole into the instance state, so edits survive
     * recreation.
     */
    ValuesRowModel curRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_timesheet);
        saveButton = findViewById(R.id.activitySaveAction);
        if (saveButton != null)
        {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs before both checks, so they see any defaults it applies.
                    listAdapter.setDefaultTimeIfNeeded();

                    if (isRecordExist()) {
                        AppAlert.showAlertWarning(TimesheetEditActivity.this.getString(R.string.error_timesheet_duplication));
                        return;
                    }

                    // An invalid time keeps the screen open and shows a snackbar instead of
                    // saving.
                    if (!listAdapter.validateTime())
                    {
                        Snackbar.make(saveButton, R.string.error_invalid_time_entry, Snackbar.LENGTH_LONG).show();
                        return;
                    }

                    DataSource.share().saveValuesWithRecord(curRow, curNode);

                    // The keyboard is hidden before finish, while the focused view still has a
                    // window token.
                    if (getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    finish();
                }
            });
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rowList = findViewById(R.id.verticalList);
        if (rowList != null) {
            rowList.setLayoutManager(layoutManager);
        }

        nodeTitle = findViewById(R.id.activityTitle);

        Bundle params = getIntent().getExtras();
        if (params != null) {
            nodeId = params.getString(IntentFactory.NODE_ID);
            rowId = params.getString(IntentFactory.VALUE_ID);
        }

        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString(ARG_NODE);
            // The row restored from JSON takes precedence over rowId, so unsaved edits are not
            // replaced by the stored version.
            curRow = RITJsonHelper.toObject(savedInstanceState.getString(ARG_ROW), ValuesRowModel.class);
        }

        if (nodeId != null) {
            curNode = DataSource.share().getNodeById(nodeId);
            if (curRow == null) {
                if (rowId == null) {
                    curRow = ValuesRowModel.createWithCount(5);
                    curRow.setParentId(nodeId);

                    //set user ID here also
                    curRow.setVirtualOrder(AppData.share().getTimesheetUser());

                    // The date goes into virtualIndex as yyyy/MM/dd, the format TimesheetActivity
                    // parses when grouping entries by day.
                    DateTime d = new DateTime();
                    curRow.setVirtualIndex(DateTimeFormat.forPattern("yyyy/MM/dd").print(d));
                } else {
                    curRow = DataSource.share().getValueById(rowId);
                    // Editing works on the copy from getRawCopy, not on the object DataSource
                    // returned, and that copy is what saveValuesWithRecord later receives.
                    curRow = curRow.getRawCopy();
                }
            }

            // A row with no object id, as every new row here has, gets the generic edit title;
            // other rows show the timesheet user.
            if (curRow.getObjId() == null) {
                nodeTitle.setText(getString(R.string.values_edit_title));
            }
            else {
                nodeTitle.setText(AppData.share().getTimesheetUser());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outSate)
    {
        outSate.putString(ARG_ROW, RITJsonHelper.toString(curRow));
        outSate.putString(ARG_NODE, nodeId);

        super.onSaveInstanceState(outSate);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (curRow != null) {
            // Rebuilt on each start from curRow, so the adapter always edits the current row
            // object.
            listAdapter = new TimesheetEditAdapter(curRow, curNode.getColumns(), this, rowList);
            rowList.setAdapter(listAdapter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private boolean isRecordExist() {
        return false;
    }
}
