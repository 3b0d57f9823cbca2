/*
 * Binds a diary section header, which is either a dated title or a bare add button when no model
 * is given. The add button's click sends the view, the currently bound model (possibly null) and
 * the code 6 to the handler. For a dated section the title shows the weekday name and short date,
 * and it is coloured orange when the date is today.
 */
package nz.co.fenriria.agrecord.views.diary;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.common.Utils;
import nz.co.fenriria.agrecord.models.DiaryModel;

import org.joda.time.DateTime;

public class DiarySectionViewHolder extends RecyclerView.ViewHolder {
    public TextView  title;
    public FrameLayout addButton;
    public DiaryModel rowData;
    public Integer itemType;

    public DiarySectionViewHolder(View itemView, Integer itemType, final IRecycleEventHandler clickHandler) {
        super(itemView);

        this.itemType = itemType;

        title  = itemView.findViewById(R.id.titleText);

        // Hook up the add button
        addButton = itemView.findViewById(R.id.diaryAddButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHandler != null) {
                    clickHandler.onClickHandler(v, rowData, 6);
                }
            }
        });

    }

    public void updateView(DiaryModel aRowData) {
        rowData = aRowData;

        // A null model only shows the add button and leaves the title text and colour as they
        // were.
        if (rowData == null) {
            addButton.setVisibility(View.VISIBLE);
        }
        else {
            if (title != null) {
                // Gives, for example, "Monday" plus three spaces and then the short date from
                // Utils; the weekday name follows the default locale.
                String dt = rowData.getSectionDate().dayOfWeek().getAsText() + "   " + Utils.dateToStrShortDate(rowData.getSectionDate());
                title.setText(dt);

                // Check for today
                DateTime today = new DateTime();
                // Comparing year, month and day rather than instants makes any time on today's
                // date match, such as 23:00 today.
                if ((rowData.getSectionDate().getYear() == today.getYear()) && (rowData.getSectionDate().getMonthOfYear() == today.getMonthOfYear()) && (rowData.getSectionDate().getDayOfMonth() == today.getDayOfMonth()) ) {
                    title.setTextColor(ContextCompat.getColor(AgRecordApplication.getAppContext(), R.color.appOrange));
                }
                else {
                    title.setTextColor(ContextCompat.getColor(AgRecordApplication.getAppContext(), R.color.appTextBlack));
                }
            }

            // GONE removes the button from layout so dated headers keep no space for it.
            addButton.setVisibility(View.GONE);
        }
    }
}
