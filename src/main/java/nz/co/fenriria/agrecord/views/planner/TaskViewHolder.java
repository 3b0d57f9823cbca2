/*
 * Holds one row of a day's task list and forwards its taps to the adapter. Type 0 is a task card
 * with a title, a marker frame and a click on the card. Type 1 is the add entry, and the whole
 * item is clickable. Any other type finds no views. updateView stores the bound row, and the click
 * handler reads it to pick the task to edit.
 */
package nz.co.fenriria.agrecord.views.planner;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

public class TaskViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public CardView dayCard;
    public FrameLayout checkFrame;

    /**
     * This class never assigns it, so clicks pass its starting 0 unless other code sets it.
     */
    public int dayIndex = 0;
    public Integer itemType;
    public ValuesRowModel rowData;

    public TaskViewHolder(View itemView, Integer itemType, final IRecycleEventHandler clickHandler) {
        super(itemView);

        this.itemType = itemType;

        if (this.itemType == 0) {
            checkFrame = (FrameLayout) itemView.findViewById(R.id.daysCurrent);
            title = (TextView) itemView.findViewById(R.id.daysTitleText);

            dayCard = (CardView) itemView.findViewById(R.id.daysCardView);
            if (clickHandler != null) {
                // click event
                dayCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHandler.onClickHandler(TaskViewHolder.this.itemView, TaskViewHolder.this, TaskViewHolder.this.dayIndex);
                    }
                });
            }
        }
        else if (this.itemType == 1) {
            title = (TextView) itemView.findViewById(R.id.levelsItemText);

            if (clickHandler != null) {
                // click event
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHandler.onClickHandler(TaskViewHolder.this.itemView, TaskViewHolder.this, TaskViewHolder.this.dayIndex);
                    }
                });
            }
        }
    }

    public void updateView(ValuesRowModel curRow) {
        this.rowData = curRow;

        // title is null for types other than 0 and 1, so this check lets updateView run on any
        // holder.
        if (this.title != null) {
            if (this.rowData.getValues().size() > 0)
                this.title.setText(this.rowData.getValues().get(0).getValue());
            else
                this.title.setText("");
        }
    }

}
