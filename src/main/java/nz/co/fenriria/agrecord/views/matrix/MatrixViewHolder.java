package nz.co.fenriria.agrecord.views.matrix;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

/**
 * Holder for MatrixAdapter: type 0 is a row with a title and two subtitles, type 1 the add item,
 * type 2 a spacer. A row click reports button 0, the add item button 1.
 */
public class MatrixViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView subTitleText1;
    public TextView subTitleText2;
    public int itemType;
    public ValuesRowModel rowData;

    public MatrixViewHolder(View v, int type, IRecycleEventHandler clickHandler) {
        super(v);
        itemType = type;

        // Only types 0 and 1 look up views. A spacer's text fields stay null, so binding code must
        // not touch them for type 2.
        if (itemType == 0) {
            titleText = v.findViewById(R.id.matrixTitle);
            subTitleText1 = v.findViewById(R.id.matrixSubTitle1);
            subTitleText2 = v.findViewById(R.id.matrixSubTitle2);
        } else if (itemType == 1) {
            titleText = v.findViewById(R.id.levelsItemText);
        }

        // The item type doubles as the button id given to the handler. Spacers never get a
        // listener, and a null handler leaves every item unclickable.
        if (itemType != 2 && clickHandler != null) {
            v.setOnClickListener(view -> clickHandler.onClickHandler(view, MatrixViewHolder.this, itemType));
        }
    }
}
