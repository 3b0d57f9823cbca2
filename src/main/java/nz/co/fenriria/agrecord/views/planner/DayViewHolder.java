/*
 * Holds the views of one row in the planner's day list and forwards taps on it. Only holder type 0
 * finds its title, card and marker frame and wires the card's click to the handler; any other type
 * leaves those fields null. The adapter calls updateView on bind, and that call stores the day
 * index that a later click passes back to the handler.
 */
package nz.co.fenriria.agrecord.views.planner;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.common.Utils;

public class DayViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public CardView dayCard;
    public FrameLayout checkFrame;

    /**
     * Starts at 0 and is replaced on each bind, so a click reports the index from the most recent
     * bind.
     */
    public int dayIndex = 0;
    public Integer holderType;

    public DayViewHolder(View itemView, Integer holderType, final IRecycleEventHandler clickHandler) {
        super(itemView);

        this.holderType = holderType;

        if (this.holderType == 0) {

            checkFrame = (FrameLayout) itemView.findViewById(R.id.daysCurrent);
            title = (TextView) itemView.findViewById(R.id.daysTitleText);

            dayCard = (CardView) itemView.findViewById(R.id.daysCardView);
            if (clickHandler != null) {
                // click event
                dayCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHandler.onClickHandler(DayViewHolder.this.itemView, DayViewHolder.this, DayViewHolder.this.dayIndex);
                    }
                });
            }
        }
    }

    public void updateView(int dayIndex) {
        if (this.holderType == 0) {
            this.dayIndex = dayIndex;

            title.setText(Utils.getPlannerDayByIndex(dayIndex));
        }
    }

}
