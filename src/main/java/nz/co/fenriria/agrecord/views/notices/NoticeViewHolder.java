/*
 * Holds one row of the notices list: type 0 is a notice card, type 1 is the add-notice row, and
 * any other type binds no views. For types 0 and 1, a tap reports this holder and dayIndex to the
 * click handler. The adapter then chooses, by itemType, what to open. updateView shows a notice's
 * first value as its title and marks a high-priority notice.
 */
package nz.co.fenriria.agrecord.views.notices;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.models.ValuesColValue;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

public class NoticeViewHolder extends RecyclerView.ViewHolder {

    // Layout views
    public CardView dayCard;
    public FrameLayout checkFrame;
    public TextView  title;

    // Configuration
    public ValuesRowModel rowData;
    /**
     * Passed as the index with every tap; nothing in this class changes it from 0.
     */
    public int dayIndex = 0;
    public Integer itemType;


    public NoticeViewHolder(@NonNull View v, Integer type, IRecycleEventHandler clickHandler) {
        super(v);

        itemType = type;

        if (itemType == 0) {
            checkFrame = v.findViewById(R.id.noticesCurrent);
            title = v.findViewById(R.id.noticesTitleText);
            dayCard = v.findViewById(R.id.noticesCardView);
            if (clickHandler != null) {
                dayCard.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        clickHandler.onClickHandler(itemView, NoticeViewHolder.this, dayIndex);
                    }
                });
            }
        } else if (itemType == 1) {
            // Add Item
            title = v.findViewById(R.id.levelsItemText);
            if (clickHandler != null) {
                // The add row listens on its whole view, whereas a notice listens only on its
                // card.
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        clickHandler.onClickHandler(itemView, NoticeViewHolder.this, dayIndex);
                    }
                });
            }
        }
    }

    /**
     * Must only be called on type 0 holders, because only that type assigns checkFrame.
     */
    public void updateView(ValuesRowModel dataRow) {
        rowData = dataRow;

        if (title != null) {
            // A row with no values shows an empty title instead of reading get(0).
            if (rowData.getValues().size() > 0) {
                title.setText(rowData.getValues().get(0).getValue());
            } else {
                title.setText("");
            }

            // "notice-high" in any letter case shows the marker and red text. Any other index
            // hides the marker with INVISIBLE, which keeps its space. The colours are resolved
            // against the top activity from AppData.
            if (rowData.getVirtualIndex().equalsIgnoreCase("notice-high")) {
                checkFrame.setVisibility(View.VISIBLE);
                title.setTextColor(ContextCompat.getColor(AppData.share().getTopActivity(), R.color.appRed));
            } else {
                checkFrame.setVisibility(View.INVISIBLE);
                title.setTextColor(ContextCompat.getColor(AppData.share().getTopActivity(), R.color.appTextBlack));
            }
        }
    }


}
