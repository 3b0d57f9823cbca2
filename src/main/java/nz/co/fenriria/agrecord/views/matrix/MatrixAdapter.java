/*
 * Shows a node's value rows as a RecyclerView list, with an add-entry row on top and a spacer at
 * the bottom, and routes taps to the view or edit screens. The constructor orders the node's
 * columns and picks the first three as the title and two subtitles. prepareData then builds the
 * display order that onBindViewHolder and getItemViewType read. Rows are ordered by timestamp
 * text, greatest first, or by title date when the title column holds dates.
 */
package nz.co.fenriria.agrecord.views.matrix;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.Analytics;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValueTypeModel;
import nz.co.fenriria.agrecord.models.ValuesColValue;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import org.joda.time.format.DateTimeFormat;

public class MatrixAdapter extends RecyclerView.Adapter<MatrixViewHolder> implements IRecycleEventHandler
{
    public static final String SORT_FIELD =            "timestamp";
    public static final String SEARCH_FIELD =          "timestamp";

    RealmResults<ValuesRowModel>    listItems;
    RealmResults<ValueTypeModel>    colItems;
    NodeModel               curNode;
    Context                 curContext;
    ArrayList<ValuesRowModel> displayItems;
    String                  searchQuery;
    /**
     * Positions in colItems of the title and subtitle columns, or -1 when the node has too few
     * columns.
     */
    int nameIndex;
    int subIndex1;
    int subIndex2;
    /**
     * Adapter position of the bottom spacer, one past the last row; set by prepareData.
     */
    int footerIndex;

    public MatrixAdapter(RealmResults<ValuesRowModel> rows, NodeModel node, String searchQuery, Context cntx)
    {
        listItems = rows;
        curNode = node;
        curContext = cntx;
        displayItems = null;
        this.searchQuery = searchQuery;

        // Sorting by orderIndex ascending decides which three columns are shown on each card.
        colItems = node.getColumns().sort("orderIndex", Sort.ASCENDING);

        nameIndex = -1;
        subIndex1 = -1;
        subIndex2 = -1;

        // For example, two columns give nameIndex 0, subIndex1 1 and subIndex2 -1; no columns
        // leave all three at -1.
        if (colItems.size() > 0) {

            nameIndex = 0;

            if (colItems.size() > nameIndex + 1) {
                subIndex1 = nameIndex + 1;

                if (colItems.size() > subIndex1 + 1) {
                    subIndex2 = subIndex1 + 1;
                }
            }
        }

        // prepareData runs last because the date re-sort reads nameIndex and colItems, which are
        // set above.
        prepareData();
    }

    @Override
    public MatrixViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.matrix_list_item, parent, false);
            return new MatrixViewHolder(v, 0, this);
        }
        else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.matrix_add_item, parent, false);
            return new MatrixViewHolder(v, 1, this);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_space, parent, false);
        return new MatrixViewHolder(v, 2, this);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the add row (type 1), footerIndex is the spacer (type 2), and every other
        // position is a value row (type 0).
        if (position == 0) {
            return 1;
        }
        else if (position == footerIndex) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(MatrixViewHolder holder, int i) {

        if (holder.itemType == 0) {

            // Value rows start at position 1, so position i shows displayItems entry i - 1.
            holder.rowData = displayItems.get(i-1);

            // find name col value
            if (nameIndex != -1 && holder.rowData.getValues().size() >= nameIndex) {
                // A row's value for a column is found by matching its typeId to the column's
                // object id, not by list position.
                ValuesColValue value = holder.rowData.getValues().where().equalTo("typeId", colItems.get(nameIndex).getObjId()).findFirst();
                // A missing, null or whitespace-only title shows the not-set text instead of a
                // blank.
                if (value != null && value.getValue() != null && !TextUtils.isEmpty(value.getValue().trim())) {
                    holder.titleText.setText(value.getValue());
                }
                else {
                    holder.titleText.setText(holder.itemView.getContext().getText(R.string.matrix_item_not_set));
                }
            }
            else {
                holder.titleText.setText("");
            }

            if (subIndex1 != -1 && holder.rowData.getValues().size() >= subIndex1) {
                ValuesColValue value = holder.rowData.getValues().where().equalTo("typeId", colItems.get(subIndex1).getObjId()).findFirst();
                if (value != null && value.getValue() != null) {
                    // Subtitles read as column name, colon and value; a missing value keeps the
                    // label with nothing after it. Visibility is set on both branches so a
                    // recycled holder does not keep the previous row's state.
                    holder.subTitleText1.setText(colItems.get(subIndex1).getName() + ": " + value.getValue());
                }
                else {
                    holder.subTitleText1.setText(colItems.get(subIndex1).getName() + ": ");
                }
                holder.subTitleText1.setVisibility(View.VISIBLE);
            }
            else {
                holder.subTitleText1.setVisibility(View.GONE);
            }

            if (subIndex2 != -1 && holder.rowData.getValues().size() >= subIndex2) {
                ValuesColValue value = holder.rowData.getValues().where().equalTo("typeId", colItems.get(subIndex2).getObjId()).findFirst();
                if (value != null && value.getValue() != null) {
                    holder.subTitleText2.setText(colItems.get(subIndex2).getName() + ": " + value.getValue());
                }
                else {
                    holder.subTitleText2.setText(colItems.get(subIndex2).getName() + ": ");
                }
                holder.subTitleText2.setVisibility(View.VISIBLE);
            }
            else {
                holder.subTitleText2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // With no rows the count is still 2: the add row at 0 and the spacer at 1, since
        // footerIndex is then 1.
        return (displayItems != null && displayItems.size() > 0) ? displayItems.size()+2 : 2;
    }

    @Override
    public void onClickHandler(View v, Object data, Integer buttonId)
    {
        // For buttonId 0, data is cast to the tapped MatrixViewHolder to reach its row; ids other
        // than 0 and 1 do nothing.
        if (buttonId == 0) {

            MatrixViewHolder holder = (MatrixViewHolder)data;

            // open the row view activity
            BaseActivity activeActivity = AppData.share().getTopActivity();
            if (activeActivity != null) {
                Intent intent = IntentFactory.getViewValue(holder.rowData);
                if (intent != null)
                    activeActivity.startActivity(intent);
            }
        }
        else if (buttonId == 1) {

            // open the edit activity for a new row
            BaseActivity activeActivity = AppData.share().getTopActivity();
            if (activeActivity != null) {
                Intent intent = IntentFactory.getEditValue(null, curNode);
                if (intent != null)
                    activeActivity.startActivity(intent);
            }

            Log.d("TEST", "######ADD NEW ENTRY");
        }
    }

    private void prepareData() {

        // Null keys sort after all others; non-null keys sort in descending string order, so the
        // greatest text comes first.
        Comparator<Pair<String, ValuesRowModel>> comp = new Comparator<Pair<String, ValuesRowModel>>() {
            @Override
            public int compare(Pair<String, ValuesRowModel> model1, Pair<String, ValuesRowModel> model2) {
                if (model1.first == null) {
                    return 1;
                } else if (model2.first == null) {
                    return -1;
                } else {
                    int res = model1.first.compareTo(model2.first);
                    return -res;
                }
            }
        };

        List<Pair<String, ValuesRowModel>> displayData = new ArrayList<>();

        for (ValuesRowModel row : listItems) {
            // Each row is first keyed by the String.valueOf text of its timestamp and sorted with
            // comp.
            displayData.add(Pair.create(String.valueOf(row.getTimestamp()), row));
        }
        Collections.sort(displayData, comp);

        // if the title column is a date - re sort by it
        if (nameIndex != -1 && "date".equalsIgnoreCase(colItems.get(nameIndex).getDataType())) {
            List<Pair<String, ValuesRowModel>> dataByTitle = new ArrayList<>();
            for (Pair<String, ValuesRowModel> rowPair : displayData) {

                ValuesColValue title = rowPair.second.getValues().where().equalTo("typeId", colItems.get(nameIndex).getObjId()).findFirst();
                String text = title != null ? title.getValue() : null;
                try {
                    // Parses dd/MM/yyyy into ISO text, which sorts correctly as a string; a value
                    // that fails to parse keeps its raw text as the key, and a missing one stays
                    // null and sorts last.
                    if (text != null) {
                        // The ISO text starts with the year, then the month and day, so later
                        // dates compare greater and come first under comp.
                        text = DateTimeFormat.forPattern("dd/MM/yyyy").parseDateTime(text).toString();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // Parse failures are logged under date_format, and the row is still kept.
                    Analytics.logError("date_format", e.getLocalizedMessage());
                }
                dataByTitle.add(Pair.create(text, rowPair.second));
            }
            displayData = dataByTitle;
            Collections.sort(displayData, comp);
        }

        // Only the rows are kept, in sorted order; the keys are dropped.
        displayItems = new ArrayList<>();

        for (Pair<String, ValuesRowModel> model: displayData) {
            displayItems.add(model.second);
        }

        // footerIndex must be recomputed whenever displayItems changes, or getItemViewType would
        // put the spacer at the wrong position.
        footerIndex = displayItems.size()+1;
    }
}
