/*
 * Sets up app-wide services when the process starts: MultiDex in attachBaseContext, then in
 * onCreate a static application context, Intercom, Analytics and screen density. AppData.share
 * builds its preferences from getAppContext, so it works only after onCreate has run.
 */
package nz.co.fenriria.agrecord;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;

import io.intercom.android.sdk.Intercom;

import nz.co.fenriria.agrecord.common.Analytics;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Utils;

public class AgRecordApplication extends MultiDexApplication {
    private static Context staticContext;
    private static DropboxAPI<AndroidAuthSession> dropApi;

    private final static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private final static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the service setup so that any code reached from it can already use
        // getAppContext.
        staticContext = getApplicationContext();

        Intercom.initialize(this, BuildConfig.INTERCOM_API_KEY, BuildConfig.INTERCOM_APP_ID);
        Analytics.init(this);
        Utils.initDensity();
    }

    public static Context getAppContext() {
        return staticContext;
    }

    /**
     * The session is made on first use from the app keys and the stored Dropbox token; with no
     * token stored this returns null.
     */
    public static DropboxAPI<AndroidAuthSession> getDropbox(){
        String token = AppData.share().getDropboxToken();
        // Once built, the session is kept and returned as it is, even if the stored token is later
        // changed or cleared.
        if (dropApi == null && token != null) {
            dropApi = new DropboxAPI<>(new AndroidAuthSession(new AppKeyPair(APP_KEY, APP_SECRET), token));
        }
        return dropApi;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files can be loaded by the time
        // onCreate starts services.
        MultiDex.install(this);
    }

}
