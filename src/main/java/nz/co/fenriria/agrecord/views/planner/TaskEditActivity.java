/*
 * Edits the single text value of a planner task row, which is either a new row or a copy of a
 * stored one, and saves it against the node. onCreate takes the node id, row id, week date and day
 * order from the intent, then prefers a node id and row from saved state. Without a restored row
 * it either creates a one-value row or loads and copies the stored one. onStart puts the row's
 * first value into the text field and onStop copies the field back into the row. Saving requires
 * non-empty trimmed text, writes it through DataSource, hides the keyboard and closes the screen.
 */
package nz.co.fenriria.agrecord.views.planner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.common.RITJsonHelper;
import nz.co.fenriria.agrecord.common.Utils;
import nz.co.fenriria.agrecord.commonUI.AppAlert;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesColValue;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

public class TaskEditActivity extends BaseActivity {
    EditText taskText;

    ValuesRowModel curRow;
    /**
     * Bundle key for the row, stored as JSON across recreation.
     */
    private static final String ARG_ROW = "ROW_ID";

    private static final String ARG_NODE = "NODE_ID";

    TextView nodeTitle;

    TextView saveButton;

    NodeModel curNode;

    String nodeId;

    String mondayDate;

    String orderIndex;

    String rowId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);

        taskText = (EditText) findViewById(R.id.taskEditText);

        // save action
        saveButton = (TextView) findViewById(R.id.activitySaveAction);
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                            // Trimming first means input made only of whitespace counts as empty
                            // and gets the warning.
                            String curVal = taskText.getText().toString().trim();
                            if (curVal.length() == 0) {
                                AppAlert.showAlertWarning(getString(R.string.notice_validation_empty));
                            }
                            else {
                                // Only the first value is written; both creation paths in onCreate
                                // make sure that value exists.
                                curRow.getValues().get(0).setValue(curVal);
                                DataSource.share().saveValuesWithRecord(curRow, curNode);
                                if (TaskEditActivity.this.getCurrentFocus() != null) {
                                    InputMethodManager imm = (InputMethodManager)TaskEditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(TaskEditActivity.this.getCurrentFocus().getWindowToken(), 0);
                                }

                                TaskEditActivity.this.finish();
                            }
                }
            });
        }

        // title
        nodeTitle = (TextView) findViewById(R.id.activityTitle);

        // receive intent data
        Bundle curData = getIntent().getExtras();
        if (curData != null) {
            nodeId = curData.getString(IntentFactory.NODE_ID);
            rowId = curData.getString(IntentFactory.VALUE_ID);
            mondayDate = curData.getString(IntentFactory.DATA_ID);
            orderIndex = curData.getString(IntentFactory.INDEX_ID);
        }

        // restore instance data
        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString(ARG_NODE);
            // A restored row makes curRow non-null, so the creation branch below is skipped and
            // unsaved edits survive recreation.
            curRow = RITJsonHelper.toObject(savedInstanceState.getString(ARG_ROW), ValuesRowModel.class);
        }

        if (nodeId != null) {
            curNode = DataSource.share().getNodeById(nodeId);

            // init with empty entry
            if (this.curRow == null) {
                // need to init new row object
                if (rowId == null) {
                    // A fresh row gets one value slot and keeps the week date and day order from
                    // the intent as its virtual index and order.
                    this.curRow = ValuesRowModel.createWithCount(1);
                    this.curRow.setParentId(this.nodeId);
                    this.curRow.setVirtualIndex(mondayDate);
                    this.curRow.setVirtualOrder(orderIndex);
                }
                // should exist in RIT
                else {
                    this.curRow = DataSource.share().getValueById(rowId);
                    // edit copy
                    this.curRow = this.curRow.getRawCopy();

                    // A stored row with no values gets an empty one, so index 0 exists for
                    // onStart, onStop and save.
                    if (this.curRow.getValues().size() == 0) {
                        ValuesColValue newValue = new ValuesColValue();
                        newValue.setTypeId(null);
                        newValue.setValue("");
                        this.curRow.getValues().add(newValue);
                    }
                }
            }

            if (this.curRow.getObjId() == null)
                nodeTitle.setText(getString(R.string.planner_new_task));
            else
                nodeTitle.setText(Utils.getPlannerDayByIndex(Integer.valueOf(this.curRow.getVirtualOrder())));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole row goes into the bundle as JSON, so a recreated activity can restore it
        // together with any text typed so far.
        outState.putString(ARG_ROW, RITJsonHelper.toString(curRow));

        // store current node id
        outState.putString(ARG_NODE, nodeId);
        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }

@Override
public void onStart() {
    super.onStart();

    // init values
    if (curRow != null) {
        // Refills the text from the row on every start; onStop keeps the typed text in the row.
        taskText.setText(curRow.getValues().get(0).getValue());
    }
}

@Override
public void onStop() {
    super.onStop();

    if (curRow != null) {
        // Stores the raw text without trimming; trimming happens only on save.
        curRow.getValues().get(0).setValue(taskText.getText().toString());
    }
}

}
