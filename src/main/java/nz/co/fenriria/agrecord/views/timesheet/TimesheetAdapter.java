/*
 * Displays the flattened timesheet list, choosing a row layout from each item's type. Type 0 is an
 * entry, 1 is an add row, 12 is a day total, and any other type gets the space layout. Clicks come
 * back through onClickHandler: an entry opens the editor on its stored row, and the add row opens
 * it on a new one. Both go through the top activity held by AppData.
 */
package nz.co.fenriria.agrecord.views.timesheet;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.common.Utils;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.TimeSheetItemModel;

import org.joda.time.format.DateTimeFormat;

/*
 * This Adapter handles the timesheet entries list
 ******************************************************************************/
public class TimesheetAdapter extends RecyclerView.Adapter<TimesheetViewHolder> implements IRecycleEventHandler {
    private ArrayList<TimeSheetItemModel> listItems;
    private NodeModel curNode;
    private Context curContext;

    public TimesheetAdapter(ArrayList<TimeSheetItemModel> items, NodeModel curNode, Context curContext) {
        listItems = items;
        this.curNode = curNode;
        this.curContext = curContext;
    }

    @Override
    public int getItemViewType(int position) {
        return listItems.get(position).getTimeSheetItemType();
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public TimesheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TimesheetViewHolder viewHolder;
        View row;
        // Every holder gets this adapter as its click handler except the day-total row, which gets
        // null. Unknown types get holder type 2, so onBindViewHolder binds nothing into them.
        if (viewType == 1) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.matrix_add_item, parent, false);
            viewHolder = new TimesheetViewHolder(row, 1, this);
        } else if (viewType == 0) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_timesheet_item, parent, false);
            viewHolder = new TimesheetViewHolder(row, 0, this);
        } else if (viewType == 12) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_timesheet_day_total_item, parent, false);
            viewHolder = new TimesheetViewHolder(row, 12, null);
        } else {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_space, parent, false);
            viewHolder = new TimesheetViewHolder(row, 2, this);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TimesheetViewHolder viewHolder, int position) {
        // Only entry rows and day-total rows carry data; header, add and space rows show their
        // layouts alone.
        if (viewHolder.itemType == 0) {
            TimeSheetItemModel item = listItems.get(position);
            // The date pattern is read from a string resource and applied with Joda's formatter.
            // The hour value is in milliseconds and is formatted by Utils.getTotalHoursInString.
            viewHolder.titleText.setText(DateTimeFormat.forPattern(curContext.getString(R.string.timesheet_list_title)).print(item.getItemDate()));
            viewHolder.startText.setText(String.format(curContext.getString(R.string.timesheet_list_start), item.getStartTime()));
            viewHolder.endText.setText(String.format(curContext.getString(R.string.timesheet_list_end), item.getEndTime()));

            String hourText = Utils.getTotalHoursInString(item.getTotalHourMillisecond());
            viewHolder.totalHourText.setText(String.format(curContext.getString(R.string.timesheet_total_hours), hourText));

            // The holder keeps its row, so a later click can hand that row to the editor without
            // looking up the position.
            viewHolder.rowData = item.getRowData();
        }
        else if  (viewHolder.itemType == 12) {
            TimeSheetItemModel item = listItems.get(position);
            viewHolder.titleText.setText(DateTimeFormat.forPattern(curContext.getString(R.string.timesheet_list_title)).print(item.getItemDate()));

            String hourText = Utils.getTotalHoursInString(item.getTotalHourMillisecond());
            viewHolder.totalHourText.setText(String.format(curContext.getString(R.string.timesheet_total_hours), hourText));
        }
    }

    @Override
    public void onClickHandler(View view, Object data, Integer indexClicked) {
        // Code 0 expects data to be a TimesheetViewHolder and edits that holder's row. Code 1
        // opens the editor with a null row for a new entry, and any other code does nothing.
        if (indexClicked == 0) {
            BaseActivity topA = AppData.share().getTopActivity();
            if (topA != null)
            {
                Intent intent = IntentFactory.getEditTimesheet(((TimesheetViewHolder)data).rowData, curNode);
                if (intent != null)
                    topA.startActivity(intent);
            }
        }
        else if (indexClicked == 1) {
            BaseActivity topA = AppData.share().getTopActivity();
            if (topA != null)
            {
                Intent intent = IntentFactory.getEditTimesheet(null, curNode);
                if (intent != null)
                    topA.startActivity(intent);
            }
        }
    }

}
