// Stand-in for the Intercom customer messaging SDK (a remote service, not rebuilt here): each
// call is written to the log.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final String TAG = "Intercom";
    private static final Intercom CLIENT = new Intercom();

    public enum Visibility { VISIBLE, GONE }

    /**
     * Only logs the app id here, whereas the real SDK sets up its client with the API key and app
     * id.
     */
    public static void initialize(Application application, String apiKey, String appId) {
        Log.i(TAG, "initialize " + appId);
    }

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
        Log.i(TAG, "register user " + registration.getUserId());
    }

    public void updateUser(UserAttributes attributes) {
        Log.i(TAG, "update user " + attributes);
    }

    public void setLauncherVisibility(Visibility visibility) {
        Log.i(TAG, "launcher " + visibility);
    }

    public void handlePushMessage() {
        Log.i(TAG, "handle push message");
    }

    public void logout() {
        Log.i(TAG, "logout");
    }
}
