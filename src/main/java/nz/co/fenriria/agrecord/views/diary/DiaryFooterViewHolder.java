/*
 * Binds a notice row (item type 0) or a levels row (item type 1) of the diary list to its views.
 * The constructor looks up only that type's views. When a handler is given, it forwards clicks on
 * the card (type 0) or the whole row (type 1) together with the holder and dayIndex. updateView
 * then sets the title from the row's first value and turns it red for notice-high rows.
 */
package nz.co.fenriria.agrecord.views.diary;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

public class DiaryFooterViewHolder extends RecyclerView.ViewHolder {
    public TextView  title;
    public FrameLayout checkFrame;
    public CardView  dayCard;
    public ValuesRowModel rowData;
    public int dayIndex = 0;
    public Integer itemType;

    // Constructor ----------------------------------------------------------------------------------------------------------------
    public DiaryFooterViewHolder(View itemView, Integer itemType, final IRecycleEventHandler clickHandler) {
        super(itemView);

        this.itemType = itemType;

        // itemType is unboxed here, so it must not be null; a value other than 0 or 1 looks up no
        // views, leaving title null so updateView changes nothing.
        if (this.itemType == 0) {
            this.checkFrame = itemView.findViewById(R.id.noticesCurrent);
            this.title  = itemView.findViewById(R.id.noticesTitleText);

            this.dayCard = itemView.findViewById(R.id.noticesCardView);
            if (clickHandler != null) {
                dayCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dayIndex is read when the click happens, so the handler gets the value
                        // last assigned to the field, 0 if none was.
                        clickHandler.onClickHandler(itemView, DiaryFooterViewHolder.this, dayIndex);
                    }
                });

            }
        }
        else if (this.itemType == 1) {
            // Type 1 sets no checkFrame; updateView then styles the title alone.
            this.title  = itemView.findViewById(R.id.levelsItemText);
            if (clickHandler != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHandler.onClickHandler(itemView, DiaryFooterViewHolder.this, dayIndex);
                    }
                });

            }
        }
    }

    // Update ---------------------------------------------------------------------------------------------------------------------
    public void updateView(ValuesRowModel aRowData) {
        // aRowData must not be null, since it is dereferenced below for its values and virtual
        // index.
        this.rowData = aRowData;

        if (title != null) {
            if (rowData.getValues().size() > 0) {
                title.setText(rowData.getValues().get(0).getValue());
            }
            else {
                title.setText("");
            }
            // The match ignores case, so "NOTICE-HIGH" also counts; colours are resolved through
            // the top activity held by AppData.
            if (rowData.getVirtualIndex().equalsIgnoreCase("notice-high")) {
                if (this.checkFrame != null) this.checkFrame.setVisibility(View.VISIBLE);
                this.title.setTextColor(ContextCompat.getColor(AppData.share().getTopActivity(), R.color.appRed));
            }
            else {
                // Both branches set visibility and colour because holders are reused across rows;
                // INVISIBLE keeps the frame's space so the layout does not shift.
                if (this.checkFrame != null) this.checkFrame.setVisibility(View.INVISIBLE);
                this.title.setTextColor(ContextCompat.getColor(AppData.share().getTopActivity(), R.color.appTextBlack));
            }
        }
    }

}
