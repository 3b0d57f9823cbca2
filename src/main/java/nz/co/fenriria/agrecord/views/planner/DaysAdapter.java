/*
 * Lists the days of one planner week in a RecyclerView, with a spacer row above and below, and
 * opens the tasks screen for a tapped day. Row type comes from position: 0 is the top spacer, the
 * list size plus one is the bottom spacer, and every other row is a day. Binding shifts the
 * position down by one to get the day index, then marks the row whose date falls on today's day of
 * month. Day holders call back into onClickHandler, which builds the tasks intent from the planner
 * id, the week start and the day index.
 */
package nz.co.fenriria.agrecord.views.planner;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;

import org.joda.time.DateTime;

public class DaysAdapter extends RecyclerView.Adapter <DayViewHolder> implements IRecycleEventHandler {
    ArrayList<Integer> listItems;
    Context curContext;
    DateTime mondayDate;
    String plannerId;

    public DaysAdapter(ArrayList<Integer> listItems, Context curContext, String plannerId, DateTime mondayDate) {
        this.listItems = listItems;
        this.curContext = curContext;
        this.plannerId = plannerId;
        this.mondayDate = mondayDate;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 2 both use the plain spacer layout; type 0 gets the day card layout.
        if (viewType == 1 || viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_space, parent, false);
            return new DayViewHolder(itemView, viewType, this);
        }
        else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_days, parent, false);
            return new DayViewHolder(itemView, viewType, this);
        }
    }

    public void updateDataSource(ArrayList<Integer> data) {
        this.listItems = data;

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1; // start header
        }
        if (position == listItems.size() + 1) {
            return 2; // end footer
        }
        else {
            return 0; // content
        }
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        if (holder.holderType == 0) {
            int curPosition = position;

            // Row 1 becomes day index 0, row 2 becomes index 1, and so on, which removes the
            // offset left by the top spacer.
            position = position - 1;

            holder.updateView(position);

            // Only positions 2 and up get today's highlight; position 1 always gets the plain style.
            if (curPosition > 1) {

                // Row 2 maps to the week's start date, so with a Monday start row 3 is Tuesday and
                // row 7 is Saturday.
                int curDay = mondayDate.plusDays(curPosition - 2).getDayOfMonth();
                int lastDay = curDay;

                // the last entry also checks the following day
                if (curPosition == 7) {
                    // Here position is 6, so row 7 also matches the start date plus six days; with
                    // a Monday start it lights up on Saturday or Sunday.
                    lastDay = mondayDate.plusDays(position).getDayOfMonth();
                }

                // Only the day of month is compared, so month and year play no part in the match.
                if (curDay == DateTime.now().getDayOfMonth() || lastDay == DateTime.now().getDayOfMonth()) {
                    holder.checkFrame.setVisibility(View.VISIBLE);
                    holder.title.setTextColor(ContextCompat.getColor(curContext, R.color.appOrange));
                }
                else {
                    holder.checkFrame.setVisibility(View.INVISIBLE);
                    holder.title.setTextColor(ContextCompat.getColor(curContext, R.color.appTextBlack));
                }
            }
            else {
                holder.checkFrame.setVisibility(View.INVISIBLE);
                holder.title.setTextColor(ContextCompat.getColor(curContext, R.color.appTextBlack));
            }
        }
    }

    @Override
    public int getItemCount() {
        if (listItems != null && listItems.size() > 0) {
            // For n items this gives n + 2 rows: spacer, n days, spacer. An empty or null list
            // shows nothing, not even the spacers.
            return listItems.size() + 2;
        }
        else {
            return 0;
        }
    }

    @Override
    public void onClickHandler(View itemView, Object holder, Integer position) {
        Log.d("TAG", "###### Day "+position+" clicked.");

        BaseActivity curActivity = AppData.share().getTopActivity();
        if (curActivity != null) {
            // The day index arrives as an Integer and is passed on as text, so row 3 sends "2".
            Intent tasksEntry = IntentFactory.getViewTasks(plannerId, this.mondayDate, position.toString());
            if (tasksEntry != null)
                curActivity.startActivity(tasksEntry);
        }
    }

}
