/*
 * Shows the sign-in form, opens the forgot-password and sign-up pages in a browser, and starts a
 * login through NetService. The result comes back as EventBus events, which are received only
 * between onStart and onStop. Every outcome hides the loading overlay; only a success resets
 * DataSource and opens the home screen. Creating the screen also clears the chosen timesheet user.
 */
package nz.co.fenriria.agrecord.views.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.AppEvents;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.common.Network.NetService;
import nz.co.fenriria.agrecord.common.Utils;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {
    TextView userNameText;
    TextView passwordText;
    TextView forgotText;
    Button loginButton;
    TextView signUpText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userNameText = (TextView)findViewById(R.id.loginUsername);
        passwordText = (TextView)findViewById(R.id.loginPassword);

        forgotText = (TextView)findViewById(R.id.loginForgot);
        // The forgot-password address is a fixed domain joined to the path string resource, while
        // the sign-up resource below is used as a full address by itself.
        forgotText.setOnClickListener(v -> {
            String domain = "https://farm-portal.example";
            String link = getString(R.string.login_forgot_link);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(domain + link));
            startActivity(browserIntent);
        });

        signUpText = (TextView)findViewById(R.id.loginSignUp);
        signUpText.setOnClickListener(v -> {
            String link = getString(R.string.login_sign_up_link);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
        });

        loginButton = (Button)findViewById(R.id.loginLogin);
        loginButton.setOnClickListener(v -> {
           String userName = userNameText.getText().toString();
           String password = passwordText.getText().toString();

           // Both fields must be non-empty; otherwise a long toast is shown, no request is made
           // and the overlay is never raised.
           if (userName.isEmpty() || password.isEmpty()) {
               Toast toast = Toast.makeText(AgRecordApplication.getAppContext(), getString(R.string.loginValidationError), Toast.LENGTH_LONG);
               toast.show();
           }
           else {
               Utils.hideKeyboard(this);
               showLoadingOverlay(getString(R.string.locker_message_login));
               // The user prefix is set before AppData.reset(), and the login request starts last;
               // the request reports back only through the onEvent handlers below.
               AppData.share().setUserPrefix(userName);
               AppData.reset();
               NetService.share().login(userName, password);
           }
        });

        // Clearing the timesheet user makes LevelViewHolder show the staff picker again for the
        // next timesheet opened.
        AppData.share().setTimesheetUser(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; these subscriptions are not sticky, so events
        // posted while the screen is stopped never reach these handlers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ServerError error) {
        // Server and connection errors only remove the overlay; no message is shown here and the
        // entered fields are kept.
        hideLoadingOverlay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ConnectionError error) {
        hideLoadingOverlay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.LoginSuccess result) {
        hideLoadingOverlay();

        DataSource.reset();

        Intent home = IntentFactory.getHome(true);
        startActivity(home);
    }
}
