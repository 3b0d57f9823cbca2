/*
 * Sends events to Firebase Analytics through one static instance that init sets, which
 * AgRecordApplication.onCreate calls. init must run before logError, because logEvent uses the
 * field it sets.
 */
package nz.co.fenriria.agrecord.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import nz.co.fenriria.agrecord.BuildConfig;

/**
 * Basic wrapper for Google analytics
 *
 */

public class Analytics {
    private static FirebaseAnalytics analytics;
    private static final String ERROR_CATEGORY = "ERROR";
    private static final String EVENT_LABEL_KEY = "Label";
    private static final String APP_VERSION_NAME_KEY = "app_version_name";

    public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logError(String message, String label) {
        logEvent(ERROR_CATEGORY, message, label);
    }

    /**
     * The message becomes the event name. Every event carries the category and the app version
     * name; a non-null label adds ITEM_NAME "error" with the label as VALUE.
     */
    private static void logEvent(String category, String message, String label) {
        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
        params.putString(APP_VERSION_NAME_KEY, BuildConfig.VERSION_NAME);

        if (label != null) {
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "error");
            params.putString(FirebaseAnalytics.Param.VALUE, label);
        }
        analytics.logEvent(message, params);
    }

}
