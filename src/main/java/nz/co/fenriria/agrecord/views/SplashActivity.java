/*
 * Shows a splash screen that moves on to the home or login screen after a delay, and on creation
 * wipes local data when the stored schema version differs from the build's. One Handler carries
 * both the move-on post and the later finish; isActive stays true until showHomePage runs, and
 * onStop and onRestart cancel and repost the move-on only while it has not fired. Three tappable
 * text views run manual actions: a server sync, a cascade delete of one stored row, and uploading
 * a copy of the Realm file to Dropbox.
 */
package nz.co.fenriria.agrecord.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.BuildConfig;
import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.Analytics;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IResultDelegate;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.common.Network.NetModels.CallHandlerBase;
import nz.co.fenriria.agrecord.common.Network.NetModels.JsonDataService;
import nz.co.fenriria.agrecord.common.Network.NetService;
import nz.co.fenriria.agrecord.common.RealmUtils;
import nz.co.fenriria.agrecord.common.Utils;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.SyncInModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends BaseActivity implements IResultDelegate {

    /**
     * True from onCreate until showHomePage runs; once false, onStop stops clearing the handler.
     */
    protected boolean isActive;

    /** How long the splash shows before it moves on, from onCreate or again from onRestart. */
    private static final int MOVE_ON_DELAY_MILLIS = 1800;

    final Handler delayHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // onStop may cancel this post, and onRestart then posts it again.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showHomePage();
            }
        }, MOVE_ON_DELAY_MILLIS);

        isActive = true;

        // Schema version
        if(AppData.share().getSchemaVersion() != BuildConfig.BUILD_SCHEMA) {
            // The new schema version is recorded only when clearData returns 0, so a clear that
            // returns anything else is tried again on the next launch.
            int result = Utils.clearData();
            if(result == 0) {
                AppData.share().setSchemaVersion(BuildConfig.BUILD_SCHEMA);
            }
        }

        TextView textView = (TextView)findViewById(R.id.spalshTest1);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JsonDataService dataService = NetService.share().builder().create(JsonDataService.class);
                // Runs asynchronously through Retrofit; on success the body is saved and the sync
                // date set to now, otherwise only a log line is written.
                dataService.getSyncData().enqueue(new CallHandlerBase<SyncInModel>() {
                    @Override
                    public void onResponse(Call<SyncInModel> call, Response<SyncInModel> response) {
                        if (response.isSuccessful()) {
                            SyncInModel model = response.body();
                            DataSource.share().saveServerData(model, null);
                            Log.d("####TAG", "#### - " + response.body());
                            AppData.share().setSyncDate(new DateTime());

                        } else {

                            Log.d("####TAG", "server contact failed");
                        }
                    }
                });
            }
        });

        TextView testView2 = (TextView)findViewById(R.id.spalshTest2);
        testView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Realm rs = DataSource.share().source();
                    // The lookup and cascade delete share one write transaction; the inner catch
                    // cancels it on failure, and the outer catch covers failures in getting the
                    // Realm or starting the transaction.
                    rs.beginTransaction();
                    try {

                        // Looks up one fixed object id; when nothing matches, the transaction
                        // commits with no change.
                        RealmResults<ValuesRowModel> rows = rs.where(ValuesRowModel.class).equalTo("objId", "8e3528c4-12e6-42f7-bed2-c66ddf5c0609").findAll();
                        if(rows.size() > 0) {
                            ValuesRowModel model = rows.get(0);
                            Log.d("TEST", model.getParentId());
                            Log.d("TEST", model.getObjId());
                            RealmUtils.deleteCascade(model);
                        }
                        rs.commitTransaction();

                    } catch (Exception e) {
                        Analytics.logError("realm_transaction", e.getLocalizedMessage());
                        rs.cancelTransaction();
                    }

                } catch (Exception e) {
                    Analytics.logError("realm_transaction", e.getLocalizedMessage());
                    Log.d("TEST", e.toString());
                }
            }
        });

        TextView testView3 = (TextView)findViewById(R.id.spalshTest3);
        testView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userToken = AppData.share().getDropboxToken();
                if(userToken != null) {

                    try {
                        Realm rs = DataSource.share().source();

                        // The copy goes to a fixed name in app-private storage; an existing copy
                        // is deleted first, and if that delete fails the handler returns without
                        // copying or uploading.
                        String path = AgRecordApplication.getAppContext().getFilesDir().getPath().toString() + "/realm_copy.realm";

                        File outFile = new File(path);
                        if(outFile.exists()) {
                            if(outFile.delete() == false) {
                                return;
                            }
                        }

                        // The copy is written on the UI thread before the Realm instance is
                        // closed; only the upload moves to a background thread, since Android
                        // disallows network calls on the main thread.
                        rs.writeCopyTo(outFile);
                        rs.close();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try{

                                    // Rebuilds the same path as above; try-with-resources closes
                                    // the stream after putFile, and any failure is only logged to
                                    // analytics.
                                    String path = AgRecordApplication.getAppContext().getFilesDir().getPath().toString() + "/realm_copy.realm";
                                    File tmp = new File(path);
                                    try (FileInputStream inputStream = new FileInputStream(tmp)) {
                                        Log.i("DbExampleLog", "The uploaded file's rev is: " + AgRecordApplication.getDropbox()
                                                .putFile("/androidCache//realm_copy.realm", inputStream, tmp.length(), null, null).rev);
                                    }

                                } catch (Exception msg) {
                                    Analytics.logError("dropbox_file_copy", msg.getLocalizedMessage());
                                }
                            }
                        }).start();


                    } catch (Exception msg) {
                        Analytics.logError("dropbox_file_copy", msg.getLocalizedMessage());
                    }

                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        JsonDataService dataService = NetService.share().builder().create(JsonDataService.class);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancel pending delayed actions while still active
        if(this.isActive) {
            // Passing null removes every pending post, but only while isActive, so a finish
            // already posted by showHomePage is kept.
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back before the move on ran: post again what onStop cancelled.
        if(this.isActive) {
            // Reposts with the full delay, so leaving and returning restarts the wait instead of
            // resuming it.
            delayHandler.postDelayed(this::showHomePage, MOVE_ON_DELAY_MILLIS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*******************************************
     *    IResultDelegate
     *******************************************/

    @Override
    public void resultAction(Integer resultCode, String message, Object data) {

        // Only logs; nothing else acts on the result.
        Log.d("TEST", "####TASK DONE");
    }

    //**********************************************
    // Protected
    //**********************************************

    /**
     * Show homepage (with closing of activity on delay)
     */
    protected void showHomePage() {

        // A non-null user token leads to home, otherwise to login.
        boolean hasUserToken = AppData.share().getUserToken() != null;
        Intent intent =  hasUserToken ? IntentFactory.getHome(false) : IntentFactory.getLogin();
        startActivity(intent);
        // Cleared right after starting the next screen, so the onStop that follows as it covers
        // this one leaves the finish below pending.
        isActive = false;

        // Pause for a while
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }
}
