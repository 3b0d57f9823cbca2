/*
 * Builds an edit screen for one row of a matrix node from the node's columns, sorted by
 * orderIndex, with one list item per column. Every input path (typed text, the date and time
 * dialogs, the system content picker) writes into the row's cell for that column through cellOf,
 * which adds the cell when the row lacks it. Picked content is first copied into CacheTool and its
 * cache id remembered in attachedFiles. Save then stores the row, and only afterwards one
 * FileAttachedModel per remembered id, carrying the saved row's id and the cell's index.
 */
package nz.co.fenriria.agrecord.views.matrix;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.realm.RealmResults;
import io.realm.Sort;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.Analytics;
import nz.co.fenriria.agrecord.common.CacheTool;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.FileAttachedModel;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValueTypeModel;
import nz.co.fenriria.agrecord.models.ValuesColValue;
import nz.co.fenriria.agrecord.models.ValuesRowModel;
import nz.co.fenriria.agrecord.views.timesheet.TimesheetEditHolder;

/**
 * Edits one row of a matrix node, or a new one: one input per column by its type (date and time
 * through their pickers, image and file through the system picker, number and text typed). Save
 * writes the row with a change record, so it goes out on the next sync, and a pending file record
 * for each file attached in this edit, which the sync uploads first.
 */
public class ValuesEditActivity extends BaseActivity implements IRecycleEventHandler {
    /**
     * Dates are both printed and parsed with this one pattern, so a date written by the picker can
     * be read back to preset it.
     */
    private static final String DATE_PATTERN = "dd/MM/yyyy";

    NodeModel curNode;
    ValuesRowModel curRow;
    RealmResults<ValueTypeModel> columns;
    RecyclerView valuesList;
    /** Files attached in this edit: the cache id by the cell's index in the row's values. */
    final Map<Integer, String> attachedFiles = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_timesheet);

        // Both ids are read without a null check on the extras, so the starting intent must carry
        // a Bundle; a missing VALUE_ID means a new row.
        Bundle extras = getIntent().getExtras();
        String nodeId = extras.getString(IntentFactory.NODE_ID);
        String rowId = extras.getString(IntentFactory.VALUE_ID);
        curNode = DataSource.share().getNodeById(nodeId);
        // Every position below, in the adapter, in cellOf and in the content picker's request
        // code, indexes this sorted list, not the row's values.
        columns = curNode.getColumns().sort("orderIndex", Sort.ASCENDING);

        // A fresh row is made from the node's columns and tied to the node by its parent id;
        // otherwise edits go to the row from getRawCopy and reach the store only through save.
        if (rowId == null) {
            curRow = ValuesRowModel.createWithCount(curNode.getColumns());
            curRow.setParentId(nodeId);
        } else {
            curRow = DataSource.share().getValueById(rowId).getRawCopy();
        }

        TextView title = findViewById(R.id.activityTitle);
        title.setText(getString(R.string.values_edit_title));

        findViewById(R.id.activitySaveAction).setOnClickListener(v -> {
            // The row is saved before the file records, so each record can carry the row's id as
            // its parent; a row with nothing attached writes no file record.
            DataSource.share().saveValuesWithRecord(curRow, curNode);
            for (Map.Entry<Integer, String> attached : attachedFiles.entrySet()) {
                FileAttachedModel file = new FileAttachedModel();
                file.setObjId(attached.getValue());
                file.setParentId(curRow.getObjId());
                // The key is the cell's index in the row's values, which can differ from the
                // column's position in the list.
                file.setValueIndex(attached.getKey());
                // Stored in whole seconds, e.g. 12,345 ms gives 12.
                file.setTimestamp(DateTime.now().getMillis() / 1000);
                DataSource.share().updateFileRecord(file);
            }
            finish();
        });

        valuesList = findViewById(R.id.verticalList);
        valuesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        valuesList.setAdapter(new RecyclerView.Adapter<TimesheetEditHolder>() {
            @Override
            public int getItemViewType(int position) {
                return viewTypeOf(columns.get(position).getDataType());
            }

            @Override
            public int getItemCount() {
                return columns.size();
            }

            @Override
            public TimesheetEditHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Number (9) and text (0) have their own layouts; date, image, file and time (1,
                // 2, 3, 8) all share the time item layout.
                int layout = viewType == 9 ? R.layout.values_edit_number_item
                        : viewType == 0 ? R.layout.values_edit_text_item : R.layout.values_edit_time_item;
                View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                TimesheetEditHolder holder = new TimesheetEditHolder(view, viewType, ValuesEditActivity.this);
                // Image and file items also take clicks on their frame, which go straight to
                // onClickHandler with the view type as the button id.
                if (viewType == 2 || viewType == 3) {
                    view.findViewById(R.id.valuesClickFrame).setOnClickListener(frame ->
                            onClickHandler(frame, holder, viewType));
                }
                return holder;
            }

            @Override
            public void onBindViewHolder(TimesheetEditHolder holder, int position) {
                // The holder keeps its position so onClickHandler and the picker's request code
                // can find the column again after the holder is recycled.
                holder.itemIndex = position;
                holder.titleText.setText(columns.get(position).getName());
                String value = cellOf(position).getValue();
                // Holders that have a valueText show the value there; the rest show it in
                // displayText.
                if (holder.valueText != null) {
                    holder.valueText.setText(value);
                } else {
                    holder.displayText.setText(value);
                }
            }
        });
    }

    /**
     * Date columns are type 1, image 2, file 3, time 8, number 9; anything else is typed text, 0.
     */
    static int viewTypeOf(String dataType) {
        if ("date".equalsIgnoreCase(dataType)) return 1;
        if ("image".equalsIgnoreCase(dataType)) return 2;
        if ("file".equalsIgnoreCase(dataType)) return 3;
        if ("time".equalsIgnoreCase(dataType)) return 8;
        if ("number".equalsIgnoreCase(dataType)) return 9;
        return 0;
    }

    /**
     * The row's value for a column, added when the row has none yet.
     */
    ValuesColValue cellOf(int position) {
        // The cell is found by the column's object id, e.g. a column with id "c3" at position 2
        // finds the value whose typeId is "c3", wherever that value sits in the row's list.
        String typeId = columns.get(position).getObjId();
        ValuesColValue cell = curRow.getValues().where().equalTo("typeId", typeId).findFirst();
        // A missing cell is added empty, so a later setValue is kept by save and the item shows an
        // empty string rather than null.
        if (cell == null) {
            cell = new ValuesColValue();
            cell.setTypeId(typeId);
            cell.setValue("");
            curRow.getValues().add(cell);
        }
        return cell;
    }

    /**
     * Copies the picked content into the cache under a new id, which keeps the content's extension
     * so the values view knows an image by its path, and puts the cached path in the cell whose
     * position is the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no URI, leaves the cell as it was.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        String type = getContentResolver().getType(uri);
        // The extension comes from the MIME type when the resolver knows it, e.g. image/png gives
        // png, and otherwise from the URI text; with neither, the id has no extension.
        String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
                : MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String id = UUID.randomUUID() + (TextUtils.isEmpty(extension) ? "" : "." + extension);
        try {
            // Content that can't be opened is logged, and the cell is left unchanged.
            CacheTool.share().put(id, getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            Analytics.logError("attach_file", e.getLocalizedMessage());
            return;
        }
        String path = CacheTool.share().getPath(id);
        // With no cached path the cell is not changed and nothing is recorded for save.
        if (path == null) return;
        // The request code is the adapter position that onClickHandler sent, so it selects the
        // same column again.
        ValuesColValue cell = cellOf(requestCode);
        cell.setValue(path);
        // A second pick for the same cell replaces the earlier cache id, so save records only the
        // last one.
        attachedFiles.put(curRow.getValues().indexOf(cell), id);
        // Rebinding this item shows the cached path as the cell's value.
        valuesList.getAdapter().notifyItemChanged(requestCode);
    }

    @Override
    public void onClickHandler(View v, Object data, Integer buttonId) {
        TimesheetEditHolder holder = (TimesheetEditHolder) data;
        ValuesColValue cell = cellOf(holder.itemIndex);
        // Typed number and text items copy the field's current text into the cell and need no
        // dialog.
        if (buttonId == 0 || buttonId == 9) {
            cell.setValue(holder.valueText.getText().toString());
            return;
        }
        if (buttonId == 2 || buttonId == 3) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType(buttonId == 2 ? "image/*" : "*/*");
            // The position goes out as the request code, which onActivityResult uses to find the
            // cell.
            startActivityForResult(pick, holder.itemIndex);
            return;
        }
        // Any other id shows a dialog: 1 the date picker, anything else, such as 8, the time
        // picker.
        int layout = buttonId == 1 ? R.layout.view_date_picker : R.layout.view_time_picker;
        View dialogView = LayoutInflater.from(this).inflate(layout, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).show();
        dialogView.findViewById(R.id.selectButton).setOnClickListener(button -> {
            dialog.dismiss();
            if (buttonId == 1) {
                DatePicker picker = dialogView.findViewById(R.id.selectDate);
                // The picker counts months from 0, so month index 2 on day 5 becomes the fifth of
                // March and prints as 05/03 followed by the year.
                DateTime date = new DateTime(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth(), 0, 0);
                cell.setValue(DateTimeFormat.forPattern(DATE_PATTERN).print(date));
            } else {
                TimePicker picker = dialogView.findViewById(R.id.selectTime);
                // Hours and minutes are padded to two digits, e.g. 7 and 5 give 07:05.
                cell.setValue(String.format("%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute()));
            }
            // The shown text is set directly, without notifying the adapter.
            holder.displayText.setText(cell.getValue());
        });
        // An existing date presets the picker, with the month moved back to its 0-based count. An
        // empty cell leaves the picker at its default, and a value not in the pattern makes
        // parseDateTime throw.
        if (buttonId == 1 && !TextUtils.isEmpty(cell.getValue())) {
            DateTime date = DateTimeFormat.forPattern(DATE_PATTERN).parseDateTime(cell.getValue());
            ((DatePicker) dialogView.findViewById(R.id.selectDate))
                    .updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        }
    }
}
