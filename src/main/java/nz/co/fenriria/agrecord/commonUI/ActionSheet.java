/*
 * Builder.show fills the sheet's fields directly and adds it over android.R.id.content, and
 * onCreateView then builds the whole view in code. Every way out of the sheet runs through
 * dismiss(boolean), which removes the fragment and calls onDismiss at most once. A tap on one of
 * the other buttons reports the dismissal as not cancelled and then passes its index to
 * onOtherButtonClick.
 */
package nz.co.fenriria.agrecord.commonUI;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import nz.co.fenriria.agrecord.R;

/**
 * Sheet of buttons that rises from the bottom of the screen over a dimmed background: the other
 * buttons in the order given, then cancel. It reports the index of the button taken.
 */
public class ActionSheet extends Fragment {
    /**
     * The fixed tag under which show adds the fragment.
     */
    private static final String TAG = "ACTION_SHEET_FRAGMENT_TAG";

    private String cancelTitle;
    private String[] otherTitles = new String[0];
    /**
     * When true, a tap on the dimmed area dismisses the sheet as cancelled; when false, the tap is
     * consumed and nothing happens.
     */
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    /**
     * Set on the first dismissal, so a second tap or a later dismiss() call neither removes the
     * fragment again nor notifies the listener twice.
     */
    private boolean dismissed;

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout background = new FrameLayout(context);
        // An ARGB colour of black at alpha 0x99, about 60 percent opaque.
        background.setBackgroundColor(0x99000000);
        // Being clickable makes the background consume taps, so they never reach the screen
        // underneath.
        background.setClickable(true);
        background.setOnClickListener(v -> {
            if (cancelableOnTouchOutside) dismiss(true);
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // The panel consumes taps that land between its buttons, so they do not reach the
        // background's cancel-on-touch handler.
        panel.setClickable(true);
        for (int i = 0; i < otherTitles.length; i++) {
            // The loop index is copied into a final local for the lambda; the first title gets
            // index 0.
            final int index = i;
            panel.addView(button(context, otherTitles[i], R.color.appCard, v -> {
                // Dismissing first means the listener receives onDismiss(false) before
                // onOtherButtonClick(index).
                dismiss(false);
                if (listener != null) listener.onOtherButtonClick(this, index);
            }));
        }
        // The cancel button is always added and always comes last. If setCancelButtonTitle was
        // never called, its text is null and the button shows no text.
        panel.addView(button(context, cancelTitle, R.color.appGrey, v -> dismiss(true)));
        background.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return background;
    }

    private Button button(Context context, String title, int colour, View.OnClickListener action) {
        Button button = new Button(context);
        button.setText(title);
        button.setTextColor(ContextCompat.getColor(context, R.color.appTextBlack));
        button.setBackgroundColor(ContextCompat.getColor(context, colour));
        button.setOnClickListener(action);
        return button;
    }

    public void dismiss() {
        dismiss(true);
    }

    private void dismiss(boolean isCancel) {
        if (dismissed) return;
        dismissed = true;
        // commitAllowingStateLoss lets the removal go ahead even after the activity has saved its
        // state, where a plain commit would throw.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (listener != null) listener.onDismiss(this, isCancel);
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        /**
         * The builder owns one sheet and writes its private fields directly; show adds this same
         * instance.
         */
        private final ActionSheet sheet = new ActionSheet();

        Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(int titleId) {
            sheet.cancelTitle = context.getString(titleId);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.otherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            // Returns the sheet so the caller can close it later with dismiss().
            fragmentManager.beginTransaction().add(android.R.id.content, sheet, TAG).commitAllowingStateLoss();
            return sheet;
        }
    }
}
