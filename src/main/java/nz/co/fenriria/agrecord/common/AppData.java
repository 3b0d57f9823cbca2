/*
 * Keeps the signed-in user's session settings in one shared instance and mirrors each change to
 * the default SharedPreferences. share() loads every stored value once. Each setter updates the
 * field and writes it with apply(). Farm id, sync date, sync version and update date are stored
 * under keys suffixed with the user prefix, so they are kept per user; the other keys are shared.
 * The upload count, pending upload and top activity live only in memory and are lost when reset()
 * drops the instance.
 */
package nz.co.fenriria.agrecord.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.FileAttachedModel;
import nz.co.fenriria.agrecord.models.UserInfoModel;

import org.joda.time.DateTime;

public class AppData {

    /**
     * Null until share() first runs; reset() sets it back to null, so the next share() reads
     * everything from preferences again.
     */
    protected static AppData sharedInstance = null;

    protected final static String KEY_USER_TOKEN = "USER_TOKEN";
    protected static final String KEY_DROP_TOKEN = "DROPBOX_TOKEN";
    protected static final String KEY_FARM_ID = "CURRENT_FARM";
    protected static final String KEY_SYNC_DATE = "SYNC_DATE";
    /**
     * Its stored value is appended to the per-user keys: prefix "u7" gives "CURRENT_FARMu7", and
     * an empty prefix gives the bare key.
     */
    protected static final String KEY_USER_PREFIX = "USER_PREFIX";
    protected static final String KEY_SCHEMA_VERSION = "SCHEMA_VERSION";
    protected final static String KEY_SYNC_VERSION = "SYNC_VERSION";
    protected final static String KEY_USER_INFO = "USER_INFO";
    protected final static String KEY_USER_TIMESHEET = "TIMESHEET_USER";
    protected final static String KEY_UPDATE_DATE = "UPDATE_DATE";

    protected Context curContext = null;
    protected String userToken;
    protected String dropboxToken;
    protected String currentFarmId;
    protected DateTime syncDate, updateNotificationDate;
    protected Long syncVersion;
    /**
     * A weak reference, so the activity can still be collected; getTopActivity returns null once
     * it is gone or if none was set.
     */
    protected WeakReference<BaseActivity> topActivity;
    protected UserInfoModel userInfo;
    /**
     * Starts at 0 on every load and is changed only under the instance lock.
     */
    protected Integer uploadCount;
    protected FileAttachedModel uploadPending;
    protected String timesheetUser;
    protected String userPrefix;
    protected int schemaVersion;

    protected AppData(Context context) {
        this.curContext = context;
    }

    /**
     * Nothing from the dropped instance is written; in-memory values such as the upload count and
     * top activity are lost.
     */
    public static void reset() {
        AppData.sharedInstance = null;
    }

    /**
     * Not synchronized, and it needs the application context that AgRecordApplication.onCreate
     * stores.
     */
    public static AppData share() {
        if (AppData.sharedInstance == null) {
            AppData.sharedInstance = new AppData(AgRecordApplication.getAppContext());

            // read from storage
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppData.sharedInstance.curContext);

            // Read first because the per-user keys below are built from it.
            AppData.sharedInstance.userPrefix = prefs.getString(KEY_USER_PREFIX, "");
            AppData.sharedInstance.userToken = prefs.getString(KEY_USER_TOKEN, null);
            AppData.sharedInstance.dropboxToken = prefs.getString(KEY_DROP_TOKEN, null);
            AppData.sharedInstance.schemaVersion = prefs.getInt(KEY_SCHEMA_VERSION, 0);
            AppData.sharedInstance.currentFarmId = prefs.getString(KEY_FARM_ID+AppData.sharedInstance.userPrefix, null);

            long sync_date = prefs.getLong(KEY_SYNC_DATE+AppData.sharedInstance.userPrefix, 0L);

            // A stored 0 means no sync date, which setSyncDate writes for null.
            if (sync_date == 0L)
                AppData.sharedInstance.syncDate = null;
            else
                AppData.sharedInstance.syncDate = new DateTime(sync_date);

            AppData.sharedInstance.syncVersion = prefs.getLong(KEY_SYNC_VERSION+AppData.sharedInstance.userPrefix, 0L);
            // Unlike the sync date, a missing value is not mapped to null: it gives a DateTime at
            // 0 ms, the epoch.
            AppData.sharedInstance.updateNotificationDate = new DateTime(prefs.getLong(KEY_UPDATE_DATE+AppData.sharedInstance.userPrefix, 0L));

            // User info is kept as a JSON string and turned back into a UserInfoModel here.
            AppData.sharedInstance.userInfo = RITJsonHelper.toObject(prefs.getString(KEY_USER_INFO, null), UserInfoModel.class);
            AppData.sharedInstance.timesheetUser = prefs.getString(KEY_USER_TIMESHEET, null);

            AppData.sharedInstance.uploadCount = 0;
            AppData.sharedInstance.topActivity = new WeakReference<BaseActivity>(null);
        }

        return AppData.sharedInstance;
    }


    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        // apply() writes to disk asynchronously; the in-memory field is what getters return
        // straight away.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppData.sharedInstance.curContext);
        prefs.edit().putString(KEY_USER_TOKEN, userToken).apply();

        this.userToken = userToken;
    }

    public String getDropboxToken() {
        return dropboxToken;
    }

    public void setDropboxToken(String dropboxToken) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppData.sharedInstance.curContext);
        prefs.edit().putString(KEY_DROP_TOKEN, dropboxToken).apply();
        this.dropboxToken = dropboxToken;
    }

    public String getCurrentFarmId() {
        return currentFarmId;
    }

    public void setCurrentFarmId(String currentFarmId) {
        this.currentFarmId = currentFarmId;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppData.sharedInstance.curContext);
        prefs.edit().putString(KEY_FARM_ID+AppData.sharedInstance.userPrefix, currentFarmId).apply();
    }

    public DateTime getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(DateTime syncDate) {
        this.syncDate = syncDate;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppData.sharedInstance.curContext);
        // Null is stored as 0 so that share() reads it back as null.
        if (syncDate == null){
            prefs.edit().putLong(KEY_SYNC_DATE+AppData.sharedInstance.userPrefix, 0L).apply();
        }
        else{
            prefs.edit().putLong(KEY_SYNC_DATE+AppData.sharedInstance.userPrefix, syncDate.getMillis()).apply();
        }
    }

    public Long getSyncVersion() {
        return syncVersion;
    }

    public void setSyncVersion(Long syncVersion) {
        this.syncVersion = syncVersion;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppData.sharedInstance.curContext);
        prefs.edit().putLong(KEY_SYNC_VERSION+AppData.sharedInstance.userPrefix, syncVersion).apply();
    }

    public BaseActivity getTopActivity() {
        return topActivity.get();
    }

    public void setTopActivity(BaseActivity activity) {
        this.topActivity = new WeakReference<BaseActivity>(activity);
    }

    /**
     * False until a positive sync version has been set; with nothing stored, the default is 0.
     */
    public static boolean isSynced() {
        return AppData.share().getSyncVersion() > 0;
    }

    void addUpload(int number){
        synchronized (this) {
            this.uploadCount = this.uploadCount + number;
        }
    }
    void addUpload(){
        addUpload(1);
    }

    /**
     * The count is clamped at zero: with a count of 1, removing 3 gives -2, which is stored as 0.
     */
    void removeUpload(int number){
        synchronized (this) {
            this.uploadCount = this.uploadCount - number;
            if (this.uploadCount < 0)
                this.uploadCount = 0;
        }
    }

    void removeUpload(){
        removeUpload(1);
    }

    /**
     * Read without taking the lock that addUpload and removeUpload use.
     */
    Integer getUploadCount(){
        return this.uploadCount;
    }

    public UserInfoModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppData.sharedInstance.curContext);
        prefs.edit().putString(KEY_USER_INFO, RITJsonHelper.toString(userInfo)).apply();
    }

    public FileAttachedModel getUploadPending() {
        return uploadPending;
    }

    public void setUploadPending(FileAttachedModel uploadPending) {
        this.uploadPending = uploadPending;
    }

    public String getTimesheetUser() {
        return timesheetUser;
    }

    public void setTimesheetUser(String timesheetUser) {
        this.timesheetUser = timesheetUser;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppData.sharedInstance.curContext);
        prefs.edit().putString(KEY_USER_TIMESHEET, timesheetUser).apply();
    }

    public DateTime getUpdateDate() {
        return this.updateNotificationDate;
    }

    public void setNewUpdateDate(DateTime date){
        this.updateNotificationDate = date;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppData.sharedInstance.curContext);
        // The date goes under the key for the current user prefix, as its millisecond value.
        prefs.edit().putLong(KEY_UPDATE_DATE+AppData.sharedInstance.userPrefix, this.updateNotificationDate.getMillis()).apply();
    }

    public String getUserPrefix() {
        return userPrefix;
    }

    /**
     * Changing the prefix does not reload the per-user fields already in memory. Later writes go
     * to the new keys, and reset() followed by share() reads that user's values.
     */
    public void setUserPrefix(String userPrefix) {
        this.userPrefix = userPrefix;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppData.sharedInstance.curContext);
        prefs.edit().putString(KEY_USER_PREFIX, userPrefix).apply();
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(int schemaVersion) {
        this.schemaVersion = schemaVersion;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppData.sharedInstance.curContext);
        // Stored under a key shared by all users; share() reads 0 when nothing is stored.
        prefs.edit().putInt(KEY_SCHEMA_VERSION, schemaVersion).apply();
    }
}
