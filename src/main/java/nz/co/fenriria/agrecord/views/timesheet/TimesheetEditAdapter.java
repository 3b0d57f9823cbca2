/*
 * Presents one timesheet row (a ValuesRowModel) as a fixed eight-position edit list and writes
 * every edit straight back into that row. Position 0 is the date held in the row's virtual index,
 * 1 and 2 are time columns 0 and 1 set through a time picker, 3 and 4 are columns 2 and 3 typed as
 * numbers (4 is collapsed), 5 is a read-only total, 6 is column 4 as comment text and 7 is a
 * spacer. TimesheetEditHolder reports taps and text changes back through onClickHandler, which
 * updates the row and refreshes the list. The total row is refreshed later on the main thread so
 * that it is not notified in the middle of a layout.
 */
package nz.co.fenriria.agrecord.views.timesheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmList;

import java.util.Locale;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.common.Utils;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.ValueTypeModel;
import nz.co.fenriria.agrecord.models.ValuesColValue;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class TimesheetEditAdapter extends RecyclerView.Adapter<TimesheetEditHolder> implements IRecycleEventHandler {
    /**
     * Row being edited; changes are written into it in place, with no separate save step here. Its
     * values list must hold at least five columns, indexes 0 to 4.
     */
    ValuesRowModel curValue;
    /**
     * Supplies the labels for positions 1, 2 and 4 from indexes 0, 1 and 3, so it needs at least
     * four entries.
     */
    RealmList<ValueTypeModel> settingsList;
    Context curContext;
    /**
     * Bound to the context's main looper in the constructor and used to defer refreshes of the
     * total row.
     */
    Handler mainHandler;
    /**
     * Its layout and animation state is checked so that the total row is only notified when the
     * list is idle.
     */
    RecyclerView listView;

    public TimesheetEditAdapter(ValuesRowModel curValue, RealmList<ValueTypeModel> settingsList, Context curContext, RecyclerView listView) {
        this.curValue = curValue;
        this.settingsList = settingsList;
        this.curContext = curContext;

        mainHandler = new Handler(this.curContext.getMainLooper());
        this.listView = listView;
    }

    @NonNull
    @Override
    public TimesheetEditHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types come from getItemViewType. Types 1 (date) and 8 (times) share the time layout, and
        // 9 (lunch and the hidden column) uses the number layout. Types 0 (comments) and 10
        // (total) use the text layout, and anything else, here 2 for position 7, gets the spacer.
        View view;
        if (viewType == 0)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.values_edit_text_item, parent, false);
        else if (viewType == 8)
            view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.values_edit_time_item, parent, false);
        else if (viewType == 9)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.values_edit_number_item, parent, false);
        else if (viewType == 1)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.values_edit_time_item, parent, false);
        else if (viewType == 10)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.values_edit_text_item, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_space, parent, false);

        // The holder wires its own listeners from viewType and reports back to this adapter.
        return new TimesheetEditHolder(view, viewType, this);
    }

    @Override
    public void onBindViewHolder(@NonNull TimesheetEditHolder holder, int position) {
        // The position, not the view type, picks the field. Date and time rows fill displayText,
        // while editable rows fill valueText. Setting valueText fires the holder's text watcher,
        // which calls onClickHandler, writes the same text back and schedules a total refresh.
        // Position 7 has no case and stays unbound.
        switch (position) {
            case 0:
                holder.titleText.setText(AgRecordApplication.getAppContext().getText(R.string.timesheet_list_date));
                holder.displayText.setText(getDisplayDate(curValue.getVirtualIndex()));
                holder.itemIndex = -1;
                break;
            case 1:
                holder.titleText.setText(settingsList.get(0).getName());
                holder.displayText.setText(curValue.getValues().get(0).getValue());
                holder.itemIndex = 0;
                break;
            case 2:
                holder.titleText.setText(settingsList.get(1).getName());
                holder.displayText.setText(curValue.getValues().get(1).getValue());
                holder.itemIndex = 1;
                break;
            case 3:
                // A holder last bound to the collapsed position 4 may come back here.
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.titleText.setText(curContext.getText(R.string.timesheet_lunch_title));
                holder.valueText.setText(curValue.getValues().get(2).getValue());
                holder.itemIndex = 2;
                break;
            case 4:
                // Column 3 is still bound but kept out of sight by hiding the row and giving it
                // zero-size params. Its watcher still writes its text back to column 3.
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                holder.titleText.setText(settingsList.get(3).getName());
                holder.valueText.setText(curValue.getValues().get(3).getValue());
                holder.itemIndex = 3;
                break;
            case 5:
                holder.titleText.setText(AgRecordApplication.getAppContext().getText(R.string.timesheet_list_total));
                // Only position 5 gets view type 10, so this disabled holder is never reused for
                // an editable row.
                holder.valueText.setEnabled(false);
                // The total is recomputed from the whole row on each bind, which is why lunch and
                // time edits rebind this position.
                holder.valueText.setText(String.format(curContext.getString(R.string.timesheet_total_hours), Utils.getTotalHoursInString(curValue)));
                holder.itemIndex = -1;
                break;
            case 6:
                holder.titleText.setText(curContext.getText(R.string.timesheet_comments_title));
                holder.valueText.setText(curValue.getValues().get(4).getValue());
                holder.itemIndex = 4;
                break;
        }
    }

    @Override
    public void onClickHandler(View view, Object data, Integer eventType) {
        // The data is the holder itself, and eventType is not read. Branching uses the holder's
        // current position; NO_POSITION (-1) matches no branch, so the event is dropped.
        TimesheetEditHolder holder = (TimesheetEditHolder)data;
        int holderPos = holder.getAdapterPosition();
        if (holderPos == 1 || holderPos == 2) {
            BaseActivity activity = AppData.share().getTopActivity();
            // The dialog is built on the top activity rather than curContext, because an
            // AlertDialog needs an activity window.
            final View dialogView = LayoutInflater.from(activity).inflate(R.layout.view_time_picker, null);

            final TimePicker picker  = (TimePicker)dialogView.findViewById(R.id.selectTime);

            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(dialogView)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    }).show();


            dialogView.findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    // The picker's hour runs from 0 to 23. For example, hour 7 and minute 5 become
                    // "07:05", and that value goes to column 0 or 1 (holderPos minus one).
                    String timeString = String.format("%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());

                    curValue.getValues().get(holderPos-1).setValue(timeString);
                    // The whole list is rebound because the total at position 5 depends on both
                    // times.
                    notifyDataSetChanged();
                }
            });

        } else if (holderPos == 3 || holderPos == 4) {
            // Position 3 writes column 2 and position 4 writes column 3. This can run during
            // binding, when notifying would throw, so the total refresh is deferred through the
            // handler.
            curValue.getValues().get(holderPos-1).setValue(holder.valueText.getText().toString());
            postAndNotifyAdapter(mainHandler);
        } else if (holderPos == 6) {
            // Comments are only saved here; nothing else shows column 4, so no refresh is needed.
            curValue.getValues().get(4).setValue(holder.valueText.getText().toString());
        } else if (holderPos == 0) {
            BaseActivity activity = AppData.share().getTopActivity();
            final View dialogView = LayoutInflater.from(activity).inflate(R.layout.view_date_picker, null);

            final DatePicker picker  = (DatePicker)dialogView.findViewById(R.id.selectDate);
            picker.setCalendarViewShown(false);
            picker.setSpinnersShown(true);

            // The virtual index is stored as yyyy/MM/dd, as written below. It is reordered to
            // dd/MM/yyyy and parsed to seed the picker. Joda months start at 1 and DatePicker
            // months start at 0, hence the minus one.
            String dateString = curValue.getVirtualIndex();
            if (!TextUtils.isEmpty(dateString)) {
                DateTime curDateTime = DateTimeFormat.forPattern("dd/MM/yyyy").parseDateTime(getDisplayDate(dateString));
                picker.updateDate(curDateTime.getYear(), curDateTime.getMonthOfYear() - 1, curDateTime.getDayOfMonth());
            }

            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(dialogView)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    }).show();


            TextView selectButton = (TextView) dialogView.findViewById(R.id.selectButton);

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The picker month is 0-based, so one is added to store it as yyyy/MM/dd.
                    String selectedDate = String.format(Locale.getDefault(), "%04d/%02d/%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
                    curValue.setVirtualIndex(selectedDate);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Reorders a yyyy/MM/dd string into dd/MM/yyyy by fixed character positions: 8–9 are the day,
     * 5–6 the month and 0–3 the year. Null or fewer than ten characters gives an empty string, and
     * the separators are not checked.
     */
    protected String getDisplayDate(String dateString) {
        if (dateString == null || dateString.length() < 10)
            return "";

        return dateString.substring(8, 10) + "/" + dateString.substring(5, 7) + "/" + dateString.substring(0, 4);
    }


    /**
     * Retries every 100 ms on the handler until the list is neither computing a layout nor
     * animating, then rebinds only position 5. That holder has view type 10 and no text watcher,
     * so the rebind does not start another refresh.
     */
    protected void postAndNotifyAdapter(final Handler handler) {

        handler.postDelayed(
                new Runnable() {
                    public void run() {
                        if (!listView.isComputingLayout() && !listView.isAnimating()) {
                            notifyItemChanged(5);
                        } else {

                            postAndNotifyAdapter(handler);
                        }
                    }
                },
                100
        );
    }

    /**
     * Passes the start and end times (columns 0 and 1) to Utils.validateTime and returns its
     * answer.
     */
    boolean validateTime() {
        RealmList<ValuesColValue> values = curValue.getValues();

        return Utils.validateTime(values.get(0).getValue(), values.get(1).getValue());
    }

    /**
     * Sets both times to "00:00" only when both are empty; if just one is set, neither changes.
     */
    void setDefaultTimeIfNeeded() {
        RealmList<ValuesColValue> values = curValue.getValues();

        if (values.get(0).getValue().isEmpty() && values.get(1).getValue().isEmpty()) {
            values.get(0).setValue("00:00");
            values.get(1).setValue("00:00");
        }
    }

    @Override
    public int getItemCount() {
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 6 falls to the default and gets the base type 0, the text layout with a
        // watcher.
        switch (position) {
            case 0: return 1;
            case 1: return 8;
            case 2: return 8;
            case 3: return 9;
            case 4: return 9;
            case 5: return 10;
            case 7: return 2;
            default: break;
        }

        return super.getItemViewType(position);
    }
}
