/*
 * The items sit in a vertical LinearLayout between blank padding rows, each row rowHeight pixels
 * tall. When a touch ends, settleCheck starts polling the scroll offset every 50 ms until it stops
 * changing; it then rounds the offset to a row, scrolls there and calls select. select clamps the
 * index into the list and restyles the rows. selectedIndex stays zero-based, while the listener
 * receives it plus OFFSET.
 */
package nz.co.fenriria.agrecord.commonUI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import nz.co.fenriria.agrecord.R;

/**
 * Wheel of strings, shown three 40dp rows high (selector_view) with the chosen one in the middle. When a scroll comes to
 * rest the wheel snaps to the nearest row and reports it; the index it reports counts the blank
 * row above the first item, so the first item is 1.
 */
public class SelectorView extends ScrollView {
    /**
     * The number of blank rows on each side. It shifts the child views in select and the index
     * reported to the listener.
     */
    private static final int OFFSET = 1;
    private static final long SETTLE_CHECK_MILLIS = 50;

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout rows;
    private final int rowHeight;
    private List<String> items = new ArrayList<>();
    private int selectedIndex;
    /**
     * Reset to -1 on each release, so the first check always counts as movement.
     */
    private int lastScrollY = -1;
    private OnWheelViewListener listener;

    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, SETTLE_CHECK_MILLIS);
                return;
            }
            // The blank top row puts item k in the middle when the offset is k*rowHeight, so the
            // offset divided by rowHeight gives the item. Example: with rowHeight 120, an offset
            // of 250 gives 2.08, which rounds to 2; the wheel snaps to 240 and selects the third
            // item.
            int index = Math.round((float) y / rowHeight);
            smoothScrollTo(0, index * rowHeight);
            // select clamps the index, so overscroll past the end lands on the last item.
            select(index);
            // With an empty list, select leaves selectedIndex at 0 and the listener is skipped,
            // since items.get(0) would throw.
            if (listener != null && !items.isEmpty()) {
                listener.onSelected(selectedIndex + OFFSET, items.get(selectedIndex));
            }
        }
    };

    public SelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // 40dp converted to pixels and rounded; for example, a density of 2.625 gives 105.
        rowHeight = Math.round(40 * getResources().getDisplayMetrics().density);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setItems(List<String> newItems) {
        // The list is copied, so later changes to the caller's list do not change the wheel.
        items = new ArrayList<>(newItems);
        rows.removeAllViews();
        for (int i = 0; i < OFFSET; i++) rows.addView(row(""));
        for (String item : items) rows.addView(row(item));
        for (int i = 0; i < OFFSET; i++) rows.addView(row(""));
        // The previous index is kept, clamped to the new list size, and the rows are restyled.
        // Nothing is scrolled and the listener is not called.
        select(selectedIndex);
    }

    private TextView row(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        return view;
    }

    private void select(int index) {
        // Example: with 5 items, an index of 7 becomes 4 and an index of -2 becomes 0.
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        for (int i = 0; i < items.size(); i++) {
            // Child i+OFFSET is used because child 0 is the blank top row.
            TextView view = (TextView) rows.getChildAt(i + OFFSET);
            boolean chosen = i == selectedIndex;
            view.setTextColor(ContextCompat.getColor(getContext(), chosen ? R.color.appTextBlack : R.color.appGrey));
            view.setTypeface(null, chosen ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * Shows the item at this index of the list (0 is the first item) without reporting it.
     */
    public void setSeletion(int position) {
        select(position);
        // The scroll is posted so it runs after layout, and it uses the clamped index; an offset
        // of selectedIndex*rowHeight puts that item in the middle row.
        post(() -> scrollTo(0, selectedIndex * rowHeight));
    }

    public String getSeletedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super performs the drag and fling; snapping only begins once the finger lifts or the
        // touch is cancelled.
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Forces the first check to record the offset and wait another 50 ms instead of
            // snapping straight away.
            lastScrollY = -1;
            // Drops any pending check, so only one polling chain runs at a time.
            removeCallbacks(settleCheck);
            post(settleCheck);
        }
        return handled;
    }
}
