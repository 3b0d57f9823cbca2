/*
 * Feeds the notices list: position 0 is an add-notice row, the notices follow, and one spacer row
 * ends the list. The adapter also serves as the click handler it gives each holder, so taps on any
 * row come back to onClickHandler. That method opens the notice editor through IntentFactory,
 * either for the tapped notice or for a new one. The intents are started on the top activity from
 * AppData, and nothing happens when there is none.
 */
package nz.co.fenriria.agrecord.views.notices;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

public class NoticesAdapter extends RecyclerView.Adapter<NoticeViewHolder> implements IRecycleEventHandler {

    // Internal state
    RealmResults<ValuesRowModel> listItems;
    NodeModel curNode;
    Context curContext;
    /**
     * The footer position, one past the notices: with 3 notices the list has 5 rows and the footer
     * sits at position 4. It is computed once, from the size at construction.
     */
    int footerIndex;

    public NoticesAdapter(RealmResults<ValuesRowModel> data, NodeModel currentNode, Context context){
        listItems = data;
        curNode  = currentNode;
        curContext = context;
        footerIndex = listItems.size() + 1;
    }

    @NonNull
    @Override
    public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType == 0 is a regular notice item.
        if (viewType == 0) {
            // The view type chooses both the layout and the holder's itemType, which
            // onBindViewHolder and onClickHandler later branch on.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.list_item_notice, parent, false);
            NoticeViewHolder newViewHolder = new NoticeViewHolder(v, 0, this);
            return newViewHolder;
        } else if (viewType == 1){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.matrix_add_item, parent, false);
            NoticeViewHolder newViewHolder = new NoticeViewHolder(v, 1, this);
            return newViewHolder;
        } else {
            // Footer
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The spacer holder gets type 2 and binds no views and no click listener.
            View v = inflater.inflate(R.layout.list_item_space, parent, false);
            NoticeViewHolder newViewHolder = new NoticeViewHolder(v, 2, this);
            return newViewHolder;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The first and last items are special

        if (position == 0) { // First
            // With no notices footerIndex is 1, so positions 0 and 1 give the add row and the
            // spacer.
            return 1;
        } else if (position == footerIndex) { // Last
            return 2;
        } else {
            // regular
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull NoticeViewHolder holder, int position) {

        if (holder.itemType == 0) {
            // Map the data to the item
            ValuesRowModel rowValues;

            // First one is the header add new button, last one is the footer
            rowValues = listItems.get(position - 1);
            // Position 0 is the add row, so notice i sits at position i + 1; for example, position
            // 2 binds listItems.get(1).
            holder.updateView(rowValues);
        } else if (holder.itemType == 1) {
            // Header add this.
            holder.title.setText(curContext.getString(R.string.planner_add_notice));
        }
    }

    @Override
    public int getItemCount() {
        // Always at least 2, first is header open add this, last is footer padding.
        if ((listItems == null) || (listItems.size() < 1)) {
            // A null or empty list still shows the add row and the spacer, so a first notice can
            // be added.
            return 2;
        } else {
            return 2 + listItems.size();
        }
    }


    ///////////////////////////////////////////////////////////////////////
    // Action Handlers
    ///////////////////////////////////////////////////////////////////////
    @Override
    public void onClickHandler(View view, Object ref, Integer index) {

        NoticeViewHolder holder = (NoticeViewHolder) ref;

        // Main data section item
        if (holder.itemType == 0) {
            BaseActivity currentActivity = AppData.share().getTopActivity();
            if (currentActivity != null) {
                // holder.rowData is the row last passed to updateView, so the editor receives the
                // notice shown in the tapped card.
                Intent transitionIntent = IntentFactory.getEditNotice(holder.rowData, curNode);
                if (transitionIntent != null) {
                    currentActivity.startActivity(transitionIntent);
                }
            }
        } else if (holder.itemType == 1) {
            // Add item Action
            BaseActivity currentActivity = AppData.share().getTopActivity();
            if (currentActivity != null) {
                // No row is passed, so the editor starts a new notice for curNode.
                Intent transitionIntent = IntentFactory.getEditNotice(null, curNode);
                if (transitionIntent != null) {
                    currentActivity.startActivity(transitionIntent);
                }
            }

            Log.d("TEST", "######ADD NEW ENTRY");
        }
    }
}
