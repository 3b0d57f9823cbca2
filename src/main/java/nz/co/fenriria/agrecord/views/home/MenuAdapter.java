package nz.co.fenriria.agrecord.views.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.models.NodeModel;

// RecyclerView adapter which holds main menu items

public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

    RealmResults<NodeModel> menuItems;
    Context curContext;

    /**
     * The adapter keeps the RealmResults reference it is given, so the list shows live query
     * results. The items may be null.
     */
    public MenuAdapter(RealmResults<NodeModel> items, Context context) {
        // Create adapter with items provided

        menuItems = items;
        curContext = context;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create and return view element for the holder
        // Inflate the custom layout from xml

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu, parent, false);

        return new MenuViewHolder(itemView);
    }

    /**
     * Replaces the items and redraws the whole list. Passing null empties it.
     */
    public void updateDataSource(RealmResults<NodeModel> dataSource) {

        menuItems = dataSource;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        // Invoked to bind data to existing view in List View Window

        holder.nodeData = menuItems.get(position);

        holder.nameText.setText(holder.nodeData.getName());
    }

    /**
     * A null item list counts as empty, so a cleared adapter shows no rows.
     */
    @Override
    public int getItemCount() {
        // Returns total amount of elements in the adapter

        if (menuItems != null) {
            return menuItems.size();
        } else {
            return 0;
        }
    }
}
