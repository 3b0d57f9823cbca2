/*
 * Edits one notice, stored as a values row whose first value holds the text and whose virtual
 * index holds the priority, "notice-high" or "notice-low". onCreate finds the row in one of three
 * ways: from saved state after recreation, as a new one-value row for the node, or as a copy of
 * the saved row named in the intent. The switch writes the priority into the row at once, while
 * the text is copied into the row on stop and on save. Saving refuses blank text, writes the row
 * and its node through DataSource, hides the keyboard and closes.
 */
package nz.co.fenriria.agrecord.views.notices;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import io.realm.RealmList;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.common.RITJsonHelper;
import nz.co.fenriria.agrecord.commonUI.AppAlert;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesColValue;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

public class NoticeEditActivity extends BaseActivity {

    // Parameters
    private static final String ARG_NODE = "NODE_ID";
    private static final String ARG_ROW = "ROW_ID";
    String nodeId;
    /**
     * Comes only from the intent; after recreation the row itself is restored from saved state, so
     * rowId is not needed again.
     */
    String rowId;

    // Layout controls
    TextView nodeTitle;

    // Internal State
    NodeModel curNode;
    /**
     * values.get(0) is read and written throughout, so this row must hold at least one value.
     */
    ValuesRowModel curRow;

    // Controls
    Switch noticePriority;
    EditText noticeText;
    TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_notice);

        // Assign controls.
        noticePriority = findViewById(R.id.noticePriority);
        // Keeps the row's virtual index in step with the switch, then refreshes the label.
        // CompoundButton only notifies listeners when the checked state changes, so the setChecked
        // call inside setNoticePriority does not loop back here.
        noticePriority.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    curRow.setVirtualIndex("notice-high");
                } else {
                    curRow.setVirtualIndex("notice-low");
                }
                setNoticePriority(isChecked);
            }
        });
        noticeText = findViewById(R.id.noticeText);

        // Setup controls action
        saveButton = findViewById(R.id.activitySaveAction);
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Text of only spaces, such as "   ", trims to length 0 and is refused, but
                    // accepted text is stored untrimmed.
                    if (noticeText.getText().toString().trim().length() == 0) {
                        AppAlert.showAlertWarning(getString(R.string.notice_validation_empty));
                        return;
                    }

                    // Save the results.
                    ValuesColValue theValue = curRow.getValues().get(0); // This is a single entry row
                    theValue.setValue(noticeText.getText().toString());
                    DataSource.share().saveValuesWithRecord(curRow, curNode);

                    // Hide keyboard if needed
                    if (getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // The focused view's window token is needed to close the soft keyboard
                        // before the activity finishes.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }

                    finish();
                }
            });
        }

        nodeTitle = findViewById(R.id.activityTitle);

        // Get Parameters
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read parameters
            nodeId = bundle.getString(IntentFactory.NODE_ID);
            rowId = bundle.getString(IntentFactory.VALUE_ID);
        }
        // Use savedInstanceState to override intent params, as needed.
        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString(ARG_NODE);
            // Restoring the row from its JSON copy keeps unsaved text and priority, and the
            // loading below then skips the database.
            curRow = RITJsonHelper.toObject(savedInstanceState.getString(ARG_ROW), ValuesRowModel.class);
        }

        // Load the node and the row being edited
        if (nodeId != null) {
            curNode = DataSource.share().getNodeById(nodeId);

            // Initially, from nodeId only
            if (curRow == null) {
                if (rowId == null) {
                    // New value row
                    curRow = ValuesRowModel.createWithCount(1);
                    curRow.setParentId(nodeId);
                    curRow.setVirtualIndex("notice-low"); // Default to low priority
                } else {
                    // Existing previously saved record
                    curRow = DataSource.share().getValueById(rowId);
                    // Edits go to the object returned by getRawCopy, not to the one DataSource
                    // returned, so the store changes only on save.
                    curRow = curRow.getRawCopy();

                    // Ensure the row has a value entry
                    if (curRow.getValues().size() == 0) {
                        ValuesColValue theVal =  new ValuesColValue();
                        theVal.setTypeId(null);
                        theVal.setValue("");

                        RealmList<ValuesColValue> newValueList = curRow.getValues();
                        newValueList.add(theVal);
                    }
                }
            }

            // A row without an object id has not been saved yet, so the title shows the new-notice
            // text instead of the node name.
            if (curRow.getObjId() == null) {
                nodeTitle.setText(getString(R.string.planner_new_notice));
            } else {
                nodeTitle.setText(curNode.getName());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Save serialised objects internally
        String rowValue = RITJsonHelper.toString(curRow);
        state.putString(ARG_ROW, rowValue);
        state.putString(ARG_NODE, nodeId);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Update UI
        if (curRow != null) {
            // Filling the controls in onStart also restores text and priority after recreation,
            // since curRow is set by then; onStop keeps the typed text in curRow.
            noticeText.setText(curRow.getValues().get(0).getValue());
            setNoticePriority(curRow.getVirtualIndex().equalsIgnoreCase("notice-high"));
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // Control utilities
    ///////////////////////////////////////////////////////////////////////
    protected void setNoticePriority(boolean state){
        // Sets the switch and its label together, using the high or low priority string.
        noticePriority.setChecked(state);
        if (state){
            noticePriority.setText(getString(R.string.notice_type_high));
        } else {
            noticePriority.setText(getString(R.string.notice_type_low));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (curRow != null) {
            // Copies the typed text into the row so onStart can put it back when the activity
            // becomes visible again.
            curRow.getValues().get(0).setValue(noticeText.getText().toString());
        }
    }

}
