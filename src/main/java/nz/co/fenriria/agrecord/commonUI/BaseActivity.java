/*
 * Base for screens that can show a full-screen loading overlay, held as a ScreenLocker fragment in
 * mLockView, and that record themselves in AppData as the top activity when started so shared
 * helpers such as AppAlert can reach them. onCreate must run first, because it creates the
 * main-thread Handler that the public show and hide calls post to; that posting lets them be
 * called from any thread. onStart relinks an overlay fragment already present under its tag, and
 * onResume shows or hides the overlay from the launch intent and sync state. logout clears the
 * session and moves to the login screen.
 */
package nz.co.fenriria.agrecord.commonUI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.IntentFactory;

public class BaseActivity  extends AppCompatActivity {
	/**
	 * A non-null value means an overlay fragment is attached; isLocked and isUnlocked read only
	 * this field.
	 */
	protected ScreenLocker mLockView;
	protected TextView tvAppVersion;
	
	// need to support vector graphics in pre Lollipop
	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Bound to the application's main looper, so posted work runs on the UI thread where
		// fragment transactions belong.
		mainHandler = new Handler(AgRecordApplication.getAppContext().getMainLooper());
	}
	
	private Handler mainHandler;
	public void hideLoadingOverlay() {
	    mainHandler.post(() -> {
			hideLockScreen();
        });
	}
	
	private void hideLockScreen() {
	    if (mLockView != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Nulling the field after removal keeps isLocked false and lets the next show add a
            // fresh fragment.
            ft.remove(mLockView).commitAllowingStateLoss();
            mLockView = null;
	    }
	}

	public void showLoadingOverlay(String message) {
        mainHandler.post(() -> {
        	showLockScreen(message);
        });
	}
	
	private void showLockScreen(final String message) {
		if (mLockView != null) {
			// When an overlay is already attached, only its text changes, so repeated show calls
			// never stack a second fragment.
			mLockView.setMessage(message);
			mLockView.update();
		}
		else {
			FragmentManager fm = getSupportFragmentManager();

			mLockView = new ScreenLocker();
            mLockView.setMessage(message);

			FragmentTransaction ft = fm.beginTransaction();
			// The tag is what onStart searches for to find this fragment again.
			ft.add(findViewById(android.R.id.content).getId(), mLockView, ScreenLocker.SCREENLOCK_TAG);
			// Allows state loss like the hide path, since a posted show can run after the state is
			// saved.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AppData.share().setTopActivity(this);
		FragmentManager fm = getSupportFragmentManager();
		// Reassigns the field from the fragment manager, so the field matches a fragment still
		// attached under the overlay tag, or becomes null when there is none.
		mLockView = (ScreenLocker) fm.findFragmentByTag(ScreenLocker.SCREENLOCK_TAG);

		setupAppVersionInAppBar();
	}

	protected void setupAppVersionInAppBar() {
		// Subclasses may override; here the version label is hidden when the layout has one and
		// ignored when it doesn't.
		tvAppVersion = findViewById(R.id.appbarAppVersion);
		if(null != tvAppVersion) {
			tvAppVersion.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent i = getIntent();
		
		// A launch extra that asks for the overlay while the first sync is still to come; once
		// synced, a resume leaves the screen unlocked.
		final boolean show = i.getBooleanExtra("SHOW_LOADING", false) && !AppData.isSynced();
		if (show) {
            // Called directly rather than posted, since onResume already runs on the main thread.
            showLockScreen(getString(R.string.locker_message_loading));
		}
		else {
            hideLoadingOverlay();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    public boolean isLocked()   { return mLockView != null; }
    public boolean isUnlocked() { return mLockView == null; }

    public void logout() {
	    // first, clear the session
        AppData.share().setUserToken(null);
        AppData.share().setCurrentFarmId(null);

        // open the login screen
        startActivity(IntentFactory.getLogin());

        // close this activity shortly after
        mainHandler.postDelayed(this::finish, 300);
    }
}
