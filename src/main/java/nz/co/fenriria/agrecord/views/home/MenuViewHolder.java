/*
 * Holds one menu tile and opens the bound node's screen when it is tapped. MenuAdapter sets
 * nodeData on each bind, and the click listener reads it only at tap time, so a recycled tile
 * always opens its current node.
 */
package nz.co.fenriria.agrecord.views.home;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;

// Holds different view menu items

public class MenuViewHolder extends RecyclerView.ViewHolder {

    public TextView nameText;
    public ImageView iconImage;
    public LinearLayout holderLayout;
    /**
     * Reassigned by MenuAdapter.onBindViewHolder each time the holder is recycled.
     */
    public NodeModel nodeData;
    public CardView cardView;
    public FrameLayout overlayView;

    public MenuViewHolder(View itemView) {
        // Creates default menu view holder

        super(itemView);

        nameText = (TextView) itemView.findViewById(R.id.menu_item_text);
        cardView = (CardView) itemView.findViewById(R.id.menu_card_view);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Navigation starts from AppData's top activity, and nothing opens when there is
                // none.
                BaseActivity parentActivity = AppData.share().getTopActivity();

                if(parentActivity != null) {

                    Intent nodeIntent = IntentFactory.getViewNode(nodeData);

                    // When IntentFactory returns no intent for this node, the tap does nothing.
                    if(nodeIntent != null) {

                        parentActivity.startActivity(nodeIntent);
                    }
                }

                Log.d("TAG", "###### Element " + getAdapterPosition() + " clicked.");
            }
        });
    }
}
