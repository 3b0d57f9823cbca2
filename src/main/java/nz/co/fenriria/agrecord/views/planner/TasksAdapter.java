/*
 * Lists a day's tasks from a Realm query, with an add entry at the top and a spacer at the bottom,
 * and opens the edit screen when either a task or the add entry is tapped. Row type comes from
 * position: 0 is the add entry, footerIndex is the spacer and every other row is a task. Binding
 * subtracts one to reach the task in the results. Clicks go to onClickHandler, which checks the
 * holder type and either edits the holder's row or starts a new task, passing along the node, week
 * and day order.
 */
package nz.co.fenriria.agrecord.views.planner;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

public class TasksAdapter extends RecyclerView.Adapter <TaskViewHolder> implements IRecycleEventHandler {
    RealmResults<ValuesRowModel> listItems;
    Context curContext;
    NodeModel curNode;
    String weekIndex;
    String orderIndex;

    int footerIndex;

    public TasksAdapter(RealmResults<ValuesRowModel> listItems, NodeModel curNode, Context curContext, String weekIndex, String orderIndex) {
        this.listItems = listItems;
        this.curNode = curNode;
        this.curContext = curContext;
        this.weekIndex = weekIndex;
        this.orderIndex = orderIndex;

        // Set from the size at construction, so listItems must be non-null here; with three tasks
        // the spacer is row 4.
        this.footerIndex = this.listItems.size() + 1;
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task, parent, false);
            return new TaskViewHolder(itemView, 0, this);
        }
        else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.matrix_add_item, parent, false);
            return new TaskViewHolder(itemView, 1, this);

        }

        // Any type other than 0 and 1 gets the spacer layout and holder type 2.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_space, parent, false);
        return new TaskViewHolder(itemView, 2, this);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1; // start header
        }
        if (position == this.footerIndex) {
            return 2; // end footer
        }
        else {
            return 0; // content
        }
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        if (holder.itemType == 0) {
            // Row 1 reads result 0 and row 3 reads result 2.
            position = position - 1;

            holder.updateView(listItems.get(position));
        }
        else if (holder.itemType == 1) {
            // title
            holder.title.setText(this.curContext.getString(R.string.planner_add_task));
        }
    }

    @Override
    public int getItemCount() {
        if (listItems != null && listItems.size() > 0) {
            // Three tasks give five rows: add entry, three tasks, spacer. An empty or null list
            // still shows the add entry and the spacer.
            return listItems.size() + 2;
        }
        else {
            return 2; // start and end
        }
    }

    @Override
    public void onClickHandler(View itemView, Object holder, Integer position) {
        TaskViewHolder viewHolder = (TaskViewHolder)holder;

        if (viewHolder.itemType == 0) {
            BaseActivity curActivity = AppData.share().getTopActivity();
            if (curActivity != null) {
                // The holder's bound row is handed over, so the task opened is the one last bound
                // to this holder.
                Intent editTask = IntentFactory.getEditTask(viewHolder.rowData, this.curNode, this.weekIndex, this.orderIndex);
                if (editTask != null)
                    curActivity.startActivity(editTask);
            }
        }
        else if (viewHolder.itemType == 1) {
            BaseActivity curActivity = AppData.share().getTopActivity();
            if (curActivity != null) {
                // No row is passed here, unlike the task branch; the node, week and day order are
                // the same.
                Intent editTask = IntentFactory.getEditTask(null, this.curNode, this.weekIndex, this.orderIndex);
                if (editTask != null)
                    curActivity.startActivity(editTask);
            }

            Log.d("TEST", "######ADD NEW ENTRY");

        }
    }

    private void prepareData(){
    }
}
