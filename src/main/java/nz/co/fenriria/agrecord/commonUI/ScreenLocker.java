/*
 * Shows a full-screen wait view whose animated wave carries a message. Callers set the title and
 * message through the setters, then call update to push the message to views that already exist.
 * The message is also applied when the view is created. Both strings go into the saved-state
 * bundle and come back after recreation. Only the message is displayed here; the title is only
 * stored and saved.
 */
package nz.co.fenriria.agrecord.commonUI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.itangqi.waveloadingview.WaveLoadingView;

import nz.co.fenriria.agrecord.R;

public class ScreenLocker extends Fragment {

    public static final String SCREENLOCK_TAG = "GLOBAL_SCREENLOCK_FRAGMENT_TAG";
    private static final String logTag = ScreenLocker.class.getCanonicalName();

    protected static final String P_TITLE = "TITLE";
    protected static final String P_MESSAGE = "MESSAGE";

    protected String mTitle;
    protected String mMessage;
    protected TextView mMessageView;
    protected WaveLoadingView waveView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_screen_locker, container, false);

        // Restored values replace anything set through the setters before the view was rebuilt.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(P_TITLE);
            mMessage = savedInstanceState.getString(P_MESSAGE);
        }

        if (view != null) {

            waveView = (WaveLoadingView) view.findViewById(R.id.lockerWaveView);
            if (waveView != null) {
                // The message, not the title, goes into the wave view's top title.
                waveView.setTopTitle(mMessage);
            }

        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving both strings lets a recreated fragment show the same message without the caller
        // setting it again.
        outState.putString(P_TITLE, mTitle);
        outState.putString(P_MESSAGE, mMessage);

        super.onSaveInstanceState(outState);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Before onCreateView has run, the view references are null and nothing happens. The stored
     * message is still applied once the view is created.
     */
    public void update() {
        if (mMessageView != null) {
            mMessageView.setText(mMessage);
        }

        if (waveView != null) {
            waveView.setTopTitle(mMessage);
        }
    }
}
