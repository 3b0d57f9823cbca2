/*
 * Holds the views of one timesheet edit row and forwards user input to an IRecycleEventHandler,
 * passing itself as the event data and its view type as the event type. Picker rows (types 8 and
 * 1) report taps on their click frame. Number and text rows (types 9 and 0) report every text
 * change, including text set in code during binding. Other types report nothing. The adapter sets
 * itemIndex and reads valueText when it handles the event.
 */
package nz.co.fenriria.agrecord.views.timesheet;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

public class TimesheetEditHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public EditText valueText;
    public TextView displayText;

    public int itemType;
    public ValuesRowModel rowData;
    public int itemIndex;
    public String  newData;

    public TimesheetEditHolder(View view, int viewType, IRecycleEventHandler clickHandler) {
        super(view);
        this.itemType = viewType;

        // findViewById returns null when a layout lacks the id. Only the fields a given type needs
        // are used afterwards.
        titleText = (TextView)view.findViewById(R.id.valuesViewTitle);
        valueText = (EditText) view.findViewById(R.id.valuesEditValue);
        displayText = (TextView) view.findViewById(R.id.valuesDisplayValue);

        if (itemType == 8 || itemType == 1 ){
            FrameLayout clickFrame = (FrameLayout) view.findViewById(R.id.valuesClickFrame);

            clickFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.onClickHandler(view, TimesheetEditHolder.this, viewType);
                }
            });
        }

        if (itemType == 9 || itemType == 0) {
            valueText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The text is stored in newData before the handler is notified, so it can be
                    // read from the holder; it stays null when editable is null. The handler
                    // receives itemView, not the edit field.
                    String newData = null;

                    if (editable != null)
                        newData = editable.toString();

                    TimesheetEditHolder.this.newData = newData;
                    clickHandler.onClickHandler(itemView, TimesheetEditHolder.this, viewType);
                }
            });
        }
    }
}
