/*
 * Feeds a node's children to a RecyclerView, padded with a spacer row before and after them; taps
 * are handled by LevelViewHolder.
 */
package nz.co.fenriria.agrecord.views.matrix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.models.NodeModel;

public class LevelsAdapter extends RecyclerView.Adapter<LevelViewHolder>
{
    RealmResults<NodeModel> listItems;
    Context                 curContext;

    public LevelsAdapter(RealmResults<NodeModel> objects, Context context)
    {
        listItems = objects;
        curContext = context;
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_levels, parent, false);
            return new LevelViewHolder(v, true);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_space, parent, false);
        return new LevelViewHolder(v, false);
    }

    public void updateDataSource(RealmResults<NodeModel> data)
    {
        listItems = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 and position size+1 are spacers (types 1 and 2), and everything between is a
        // node. For example, with 3 children, positions 1 to 3 map to children 0 to 2 through i -
        // 1 in onBindViewHolder.
        if (position == 0) {
            return 1;
        }
        else if (position == listItems.size() + 1) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int i) {

        // Spacer holders have no name text, so only list items are bound.
        if (holder.isListItem) {
            holder.nodeData = listItems.get(i - 1);
            holder.nameText.setText(holder.nodeData.getName());
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty result gives zero rows, so neither spacer shows.
        return (listItems != null && listItems.size() > 0) ? listItems.size()+2 : 0;
    }
}
