/*
 * Binds a diary entry card that shows a user name as its title and the row's first value as its
 * text. Clicks on the card go to the handler with the view, the holder and its item type.
 * updateView derives the user from the row's virtual order and falls back to a string resource
 * when none is found.
 */
package nz.co.fenriria.agrecord.views.diary;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.common.Utils;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

public class DiaryValueViewHolder extends RecyclerView.ViewHolder  {
    public TextView  title, text;
    public CardView dayCard;
    public ValuesRowModel rowData;
    public Integer itemType;

    public DiaryValueViewHolder(View itemView, Integer itemType, final IRecycleEventHandler clickHandler) {
        super(itemView);

        this.itemType = itemType;

        title  = itemView.findViewById(R.id.diaryTitle);
        text   = itemView.findViewById(R.id.diaryText);

        dayCard = itemView.findViewById(R.id.diaryCardView);
        if (clickHandler != null) {
            dayCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The third argument is the item type given at construction, where the other
                    // diary holders pass an index or a code.
                    clickHandler.onClickHandler(itemView, DiaryValueViewHolder.this, DiaryValueViewHolder.this.itemType);
                }
            });

        }
    }

    public void updateView(ValuesRowModel aRowData) {
        rowData = aRowData;
        // A null row leaves the title and text showing whatever a previous binding set.
        if (rowData != null) {
            String user =  Utils.extractUser(rowData.getVirtualOrder());
            if (user != null) {
                // toUpperCase without a locale argument uses the device's default locale.
                title.setText(user.toUpperCase());
            }
            else {
                title.setText(AgRecordApplication.getAppContext().getString(R.string.diary_def_user));
            }

            // Expects at least one value, since an empty list throws here.
            text.setText(rowData.getValues().get(0).getValue());

        }
    }
}
