/*
 * Binds a child node row and routes its taps. Timesheet nodes first need a staff member picked
 * from a wheel dialog, deleted nodes send the user home, and other nodes open the node view. The
 * chosen staff name is kept in AppData as the timesheet user, so later timesheet taps skip the
 * picker until that value is cleared.
 */
package nz.co.fenriria.agrecord.views.matrix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.commonUI.SelectorView;
import nz.co.fenriria.agrecord.models.DataListModel;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.RealmString;
import nz.co.fenriria.agrecord.models.ValueTypeModel;

public class LevelViewHolder extends RecyclerView.ViewHolder
{
    public TextView         nameText;
    public ImageView        iconImage;
    public CardView         cardView;
    public FrameLayout      overlayView;
    public LinearLayout     holderLayout;
    public NodeModel        nodeData;
    /**
     * False for the spacer rows that LevelsAdapter places at each end; those holders get no text
     * view and no click handler.
     */
    public boolean   isListItem;

    protected String userId;

    public LevelViewHolder(View v, boolean isListItem)
    {
        super(v);

        this.isListItem = isListItem;

        if (isListItem) {
            nameText = (TextView) v.findViewById(R.id.levelsItemText);

            // nodeData is set by LevelsAdapter on bind, so the handler reads the node bound at tap
            // time, not at construction.
            itemView.setOnClickListener((view)->{
                BaseActivity activeActivity = AppData.share().getTopActivity();
                if (activeActivity != null && nodeData != null) {

                    // isValid() is checked before getNodeType() because reading a deleted Realm
                    // object throws; a deleted node sends the user to the home screen instead.
                    if (nodeData.isValid() && nodeData.getNodeType().equalsIgnoreCase("timesheet")) {
                        // timesheets need a staff member chosen first
                        selectUser();
                    }
                    else if (!nodeData.isValid())
                    {
                        activeActivity.startActivity(IntentFactory.getHome(false));
                    }
                    else {
                        Intent values = IntentFactory.getViewNode(nodeData);
                        if (values != null)
                            activeActivity.startActivity(values);
                    }
                }

                Log.d("TAG", "###### Element " + getAdapterPosition() + " clicked.");
            });
        }
    }

    void selectUser() {
        if (nodeData == null) return;

        BaseActivity activeActivity = AppData.share().getTopActivity();
        if (AppData.share().getTimesheetUser() != null) {
            Intent values = IntentFactory.getViewNode(nodeData);
            if (values != null)
                activeActivity.startActivity(values);

            return;
        }

        /*
        find staff column
        show user selector
        set selection
        start node records
         */

        String sourceId = null;
        // Only the first column whose source type is "staff" supplies the name list; with no such
        // column the tap does nothing.
        for (ValueTypeModel col : nodeData.getColumns()) {
            if (TextUtils.equals(col.getSourceType(), "staff")) {
                sourceId = col.getSourceId();
                break;
            }
        }

        if (sourceId == null)
            return;

        LayoutInflater inflater = LayoutInflater.from(activeActivity);
        View view = inflater.inflate(R.layout.selector_view, null);

        final SelectorView wheelView = (SelectorView) view.findViewById(R.id.wheel_view_wv);
        ArrayList<String> items = new ArrayList<String>(30);
        // The wheel items are the string values of that data list in stored order; an unknown
        // source id leaves the wheel empty.
        DataListModel names = DataSource.share().getSourceById(sourceId);
        if (names != null) {
            for (RealmString name : names.getValues()) {
                items.add(name.getValue());
            }
        }

        wheelView.setItems(items);

        wheelView.setSeletion(0);
        wheelView.setOnWheelViewListener(new SelectorView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {

            }
        });

        // Cancelling the dialog chooses nobody and leaves the timesheet user unset, so the picker
        // appears again on the next tap.
        final AlertDialog selectDialog = new AlertDialog.Builder(activeActivity)
                .setView(view)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }).show();

        TextView selectButton = (TextView) view.findViewById(R.id.selectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the selection is read; an empty selection closes it
                // without opening the node.
                selectDialog.dismiss();

                userId = wheelView.getSeletedItem();
                if (TextUtils.isEmpty(userId))
                    return;

                // Storing the name here makes the next timesheet tap take the shortcut at the top
                // of this method.
                AppData.share().setTimesheetUser(userId);

                Intent values = IntentFactory.getViewNode(nodeData);
                if (values != null)
                    activeActivity.startActivity(values);
            }
        });
    }
}
