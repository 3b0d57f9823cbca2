/*
 * Drives the login screen under Robolectric against the test server from AppTestBase. Each test
 * types credentials and presses login through typeAndLogin, then checks the toast, the screen's
 * lock state, what the shared AppData instance holds and which activity is started next. Tests
 * that need a server failure set it up before typing, because the request starts as soon as the
 * button is clicked.
 */
package nz.co.fenriria.agrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.views.home.HomeActivity;
import nz.co.fenriria.agrecord.views.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * Builds and sets up a fresh login screen, for tests that do not need its controller
     * afterwards.
     */
    private LoginActivity typeAndLogin(String user, String password) {
        return typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup(), user, password);
    }

    /**
     * Takes the controller so a caller can still move the screen through its lifecycle after the
     * click, as overlayPostedAfterLeavingIsStillShown does.
     */
    private LoginActivity typeAndLogin(ActivityController<LoginActivity> screen, String user, String password) {
        LoginActivity login = screen.get();
        ((TextView) login.findViewById(R.id.loginUsername)).setText(user);
        ((TextView) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginLogin).performClick();
        return login;
    }

    @Test
    public void emptyFieldsOnlyToast() {
        // A blank password fails validation on the device: the validation toast shows, the screen
        // stays unlocked and no token is stored.
        LoginActivity login = typeAndLogin("anna", "");
        assertEquals(login.getString(R.string.loginValidationError), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isUnlocked());
        assertNull(AppData.share().getUserToken());
    }

    @Test
    public void goodCredentialsStoreTokenAndOpenHome() {
        LoginActivity login = typeAndLogin("anna", "paddock-7");
        // Waiting for the lock first confirms that the overlay went up before the home screen is
        // launched and the screen unlocks again.
        waitFor(login::isLocked);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is asked to open in its loading state, and the stored user prefix matches the typed
        // username.
        assertTrue(home.getBooleanExtra("SHOW_LOADING", false));
        assertNotNull(AppData.share().getUserToken());
        assertEquals("11:Anna Reid:", AppData.share().getUserInfo().getStaffRecordId());
        assertEquals("anna", AppData.share().getUserPrefix());
        assertTrue(login.isUnlocked());
    }

    @Test
    public void wrongPasswordToastsServerText() {
        LoginActivity login = typeAndLogin("anna", "wrong");
        // The toast text comes from the server's error reply, so both the toast and the unlock are
        // awaited before checking.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        waitFor(login::isUnlocked);
        assertEquals("The user credentials were incorrect.", ShadowToast.getTextOfLatestToast());
        assertNull(AppData.share().getUserToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void userInfoFailureToastsAndHidesOverlay() {
        // Only the user info request fails, so the token step succeeds and the error_description
        // of this body is what the toast must show.
        server.failNext("/api/user", 500, "{\"error\": \"server_error\", \"error_description\": \"Staff records are offline.\"}");
        LoginActivity login = typeAndLogin("anna", "paddock-7");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        waitFor(login::isUnlocked);
        assertEquals("Staff records are offline.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void overlayPostedAfterLeavingIsStillShown() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        typeAndLogin(screen, "anna", "paddock-7");
        // Pausing and stopping before the main looper runs means the overlay is posted after the
        // screen has left the foreground; idling then runs it, the screen must still report
        // locked, and login must still finish.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isLocked());
        waitFor(() -> AppData.share().getUserInfo() != null);
    }

    @Test
    public void serverDownHidesOverlay() {
        // With the server stopped the request fails outright; the screen must unlock and start
        // nothing.
        server.stop();
        LoginActivity login = typeAndLogin("anna", "paddock-7");
        waitFor(login::isUnlocked);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void linksOpenTheBrowser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each link click starts an intent whose data is the link address; the sign-up address
        // comes from a string resource.
        login.findViewById(R.id.loginForgot).performClick();
        assertEquals("https://farm-portal.example/user/password", shadowOf(login).getNextStartedActivity().getDataString());
        login.findViewById(R.id.loginSignUp).performClick();
        assertEquals(login.getString(R.string.login_sign_up_link), shadowOf(login).getNextStartedActivity().getDataString());
    }
}
