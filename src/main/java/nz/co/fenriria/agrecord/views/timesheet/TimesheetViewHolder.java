/*
 * Holds one row of a timesheet list and routes taps to an optional IRecycleEventHandler, with
 * behaviour chosen by view type. Type 1 rows report taps with no data. Type 12 rows show only a
 * title and total hours and are given no tap listener. Type 0 rows show title, start, end and
 * total, and report taps with the holder itself as data.
 */
package nz.co.fenriria.agrecord.views.timesheet;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

public class TimesheetViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView startText;
    public TextView endText;
    public TextView totalHourText;

    public int itemType;
    public ValuesRowModel rowData;

    public TimesheetViewHolder(View view, int viewType, IRecycleEventHandler handler) {
        super(view);

        this.itemType = viewType;

        if (itemType == 1) {
            itemView.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The handler is checked when the tap happens, so a null handler turns taps
                    // into no-ops.
                    if (handler != null) {
                        handler.onClickHandler(view, null, itemType);
                    }
                }
            }));
        }

        if (this.itemType == 12) {
            itemView.setOnClickListener(null);

            titleText = (TextView)view.findViewById(R.id.timesheetTitle);
            totalHourText = (TextView)view.findViewById(R.id.timesheetEntryTotalHours);
            return;
        }

        if (this.itemType == 0) {
            titleText = (TextView) view.findViewById(R.id.timesheetTitle);
            startText = (TextView) view.findViewById(R.id.timesheetStart);
            endText = (TextView)view.findViewById(R.id.timesheetEnd);
            totalHourText = (TextView)view.findViewById(R.id.timesheetEntryTotalHours);

            // Passing the holder lets the handler read its views and rowData. The event type
            // passed is 0.
            itemView.setOnClickListener(view1 -> {
                if (handler != null) {
                    handler.onClickHandler(view1, TimesheetViewHolder.this, itemType);
                }
            });
        }

    }
}
