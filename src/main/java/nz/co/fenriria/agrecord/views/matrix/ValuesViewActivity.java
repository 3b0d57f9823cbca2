/*
 * Reads the row again on each start and builds a new list adapter from it. The adapter puts one
 * header item, showing the node name, before the columns sorted by orderIndex, and binds each
 * column's title and value. For image and file columns that have a value, it keeps the path on the
 * holder, shows the file icon, and loads a preview with Picasso when ViewFileActivity.isImage
 * accepts the path.
 */
package nz.co.fenriria.agrecord.views.matrix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;


import io.realm.RealmResults;
import io.realm.Sort;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValueTypeModel;
import nz.co.fenriria.agrecord.models.ValuesColValue;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

/**
 * Shows one row of a matrix node: a header with the node name, then each column's title and
 * value in column order. Image and file columns open their file; the edit action opens the
 * values editor on the row.
 */
public class ValuesViewActivity extends BaseActivity {
    String nodeId;
    String rowId;
    NodeModel curNode;
    ValuesRowModel curRow;
    RecyclerView valuesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_timesheet);

        Bundle extras = getIntent().getExtras();
        // Without extras both ids stay null, and the lookups below are given null.
        if (extras != null) {
            nodeId = extras.getString(IntentFactory.NODE_ID);
            rowId = extras.getString(IntentFactory.VALUE_ID);
        }
        curNode = DataSource.share().getNodeById(nodeId);

        TextView title = findViewById(R.id.activityTitle);
        title.setText(getString(R.string.values_view_title));

        TextView editButton = findViewById(R.id.activitySaveAction);
        editButton.setText(getString(R.string.values_edit_action));
        // The edit action passes the row that was read in the latest onStart.
        editButton.setOnClickListener(v -> startActivity(IntentFactory.getEditValue(curRow, curNode)));

        valuesList = findViewById(R.id.verticalList);
        valuesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Read again on every start, so an edit made meanwhile shows.
     */
    @Override
    public void onStart() {
        super.onStart();
        curRow = DataSource.share().getValueById(rowId);
        // If the node or the row is missing, no adapter is set and the list stays empty.
        if (curNode != null && curRow != null) {
            valuesList.setAdapter(new ValuesAdapter(curNode, curRow));
        }
    }

    static class ValuesAdapter extends RecyclerView.Adapter<ValuesViewHolder> {
        final NodeModel node;
        final ValuesRowModel row;
        final RealmResults<ValueTypeModel> columns;

        ValuesAdapter(NodeModel node, ValuesRowModel row) {
            this.node = node;
            this.row = row;
            this.columns = node.getColumns().sort("orderIndex", Sort.ASCENDING);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header (type 1); every other position is a column item (type 0).
            return position == 0 ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // One more than the column count, for the header.
            return columns.size() + 1;
        }

        @Override
        public ValuesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == 1 ? R.layout.values_header_item : R.layout.values_view_item;
            View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new ValuesViewHolder(v, viewType, null);
        }

        @Override
        public void onBindViewHolder(ValuesViewHolder holder, int position) {
            holder.rowData = row;
            if (holder.itemType == 1) {
                holder.titleText.setText(node.getName());
                return;
            }
            // Positions are shifted by the header, e.g. position 3 shows the column at index 2.
            ValueTypeModel column = columns.get(position - 1);
            ValuesColValue cell = row.getValues().where().equalTo("typeId", column.getObjId()).findFirst();
            // A column the row has no cell for, or a cell with a null value, shows as an empty
            // string.
            String value = cell == null || cell.getValue() == null ? "" : cell.getValue();
            holder.titleText.setText(column.getName());
            holder.valueText.setText(value);

            // Only a non-empty value in an image or file column counts as a file. Other items get
            // no path and hidden icons, which also clears a recycled holder.
            boolean isFile = !TextUtils.isEmpty(value)
                    && ("image".equalsIgnoreCase(column.getDataType()) || "file".equalsIgnoreCase(column.getDataType()));
            holder.imagePath = isFile ? value : null;
            holder.viewFileImageView.setVisibility(isFile ? View.VISIBLE : View.GONE);
            boolean preview = isFile && ViewFileActivity.isImage(value);
            holder.previewImage.setVisibility(preview ? View.VISIBLE : View.GONE);
            if (preview) {
                Picasso.get().load(ViewFileActivity.imageUri(value)).fit().centerInside().into(holder.previewImage);
            }
        }
    }
}
