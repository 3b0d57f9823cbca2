/*
 * Wraps one shared Retrofit client and issues the app's asynchronous server calls: login, user
 * info sync, pulling and pushing sync data, and file upload. Each call creates a service interface
 * from that client, sends the stored user token as a Bearer header and enqueues a callback. The
 * callback hands results to AppData or DataSource and reports outcomes as EventBus events. Login
 * starts here with the key request, and LoginKeysHandler takes over from there. syncInData,
 * syncRequest and, when signing in, syncUserInfo send rejected responses to handleServerError,
 * which logs out on 401 and otherwise shows the server's message.
 */
package nz.co.fenriria.agrecord.common.Network;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.widget.Toast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.BuildConfig;
import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.Analytics;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.AppEvents;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.Network.NetModels.CallHandlerBase;
import nz.co.fenriria.agrecord.common.Network.NetModels.FileUploadService;
import nz.co.fenriria.agrecord.common.Network.NetModels.LoginService;
import nz.co.fenriria.agrecord.common.Network.NetModels.SyncService;
import nz.co.fenriria.agrecord.common.RITJsonHelper;
import nz.co.fenriria.agrecord.models.ClientKeysModel;
import nz.co.fenriria.agrecord.models.ErrorModel;
import nz.co.fenriria.agrecord.models.FileAttachedModel;
import nz.co.fenriria.agrecord.models.FileResultModel;
import nz.co.fenriria.agrecord.models.SyncInModel;
import nz.co.fenriria.agrecord.models.SyncOutModel;
import nz.co.fenriria.agrecord.models.UserInfoModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetService {
    /**
     * Created lazily by share(), because the constructor is private; every call site reaches the
     * client through this instance.
     */
    protected static NetService sharedInstance;
    protected Retrofit retrofit;

    // method    : <constructor>
    // purpose   : initialize http client
    //////////////////////////////////////////////////////////////
    private NetService() {
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // BASIC logs request and response lines with timing, but not headers or bodies.
        logger.setLevel(HttpLoggingInterceptor.Level.BASIC);

        okhttp3.OkHttpClient.Builder httpClient = new okhttp3.OkHttpClient.Builder();
        httpClient.addInterceptor(logger);
        // All three timeouts are raised to 300 seconds, well above OkHttp's 10-second defaults, so
        // large sync payloads and file uploads are not cut off.
        httpClient.connectTimeout(300, TimeUnit.SECONDS).writeTimeout(300, TimeUnit.SECONDS).
                readTimeout(300, TimeUnit.SECONDS);

        // The base URL comes from the build config, and JSON is mapped with the app's shared Gson
        // setup from RITJsonHelper.
        retrofit = new Retrofit.Builder().baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(RITJsonHelper.shared()))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(httpClient.build())
                .build();
    }

    public static NetService share() {
        if ( sharedInstance == null ) {
            sharedInstance = new NetService();
        }
        return sharedInstance;
    }

    public Retrofit builder() {
        return retrofit;
    }

    // Method    : login
    // Purpose   : request login security token & login user
    //////////////////////////////////////////////////////////////
    public void login(String user, String password) {

        // request client keys
        LoginService loginService = NetService.share().builder().create(LoginService.class);
        // Only the key request is made here; the credentials travel inside the handler so the next
        // step can run once the keys arrive.
        Call<ClientKeysModel> call = loginService.getKey();
        call.enqueue(new LoginKeysHandler(this, loginService, user, password));
    }

    private void logout() {
        // There may be no foreground activity, for example while the app is in the background, so
        // logout only happens when one is registered.
        if ( AppData.share().getTopActivity() != null ) {
            AppData.share().getTopActivity().logout();
        }
    }

    /**
     * A 401 logs the user out and shows the token message. Any other code shows the server's error
     * description, or the generic text if the body cannot be read or has none, and posts
     * ServerError.
     */
    protected void handleServerError(Call call, Response res) {
        if ( res.code() == 401 ) {
            logout();
            Toast.makeText(AgRecordApplication.getAppContext(),
                    AgRecordApplication.getAppContext().getString(R.string.error_token), Toast.LENGTH_LONG ).show();
        } else {
            // The generic server message is the default whenever the error body cannot supply a
            // description.
            String errorDesc = AgRecordApplication.getAppContext().getString(R.string.error_server);
            try {
                // Any failure while reading or parsing the error body is caught below and leaves
                // the generic text. This covers a missing body, invalid JSON, or a null parse
                // result that makes getErrorDesc throw.
                ErrorModel result = RITJsonHelper.toObject(res.errorBody().string(), ErrorModel.class);
                // A body without a description keeps the generic text.
                if (result.getErrorDesc() != null) {
                    errorDesc = result.getErrorDesc();
                }
            } catch(Exception exp) {
                Analytics.logError("handle_server_error", exp.getLocalizedMessage());
                android.util.Log.e("AgRecord", "Unhandled error: " + exp.getMessage());
            }
            // ServerError is posted only for non-401 codes, after the message text has been
            // settled.
            EventBus.getDefault().post(new AppEvents.ServerError());
            // server error code is not 401

            SpannableString ss= new SpannableString(errorDesc);
            // The span covers the whole string so that multi-line server messages are centred in
            // the toast.
            ss.setSpan(new AlignmentSpan.Standard( Layout.Alignment.ALIGN_CENTER), 0 , errorDesc.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Toast.makeText(AgRecordApplication.getAppContext(), ss, Toast.LENGTH_LONG ).show();
        }
    }

    // Method : syncUserInfo
    // Purpose : requesting user info; a failure is reported only when signing in
    //////////////////////////////////////////////////////////////
    public void syncUserInfo(boolean signingIn) {
        SyncService userService = NetService.share().builder().create(SyncService.class);
        // The token is whatever AppData holds at call time, so this must run after login has
        // stored one.
        Call<UserInfoModel> call = userService.syncUser("Bearer " + AppData.share().getUserToken());
        call.enqueue(new CallHandlerBase<UserInfoModel>() {
            @Override
            public void onResponse(Call<UserInfoModel> call, Response<UserInfoModel> response) {
                if ( response.isSuccessful() ) {
                    UserInfoModel userInfo = response.body();
                    if ( response.body() == null ) {
                        Analytics.logError("sync_user_info", "response_body_was_null");
                    }
                    AppData.share().setUserInfo(userInfo);
                    // LoginSuccess is posted after every successful fetch, including the
                    // background refreshes started by syncInData and syncRequest.
                    EventBus.getDefault().post(new AppEvents.LoginSuccess());
                } else {
                    Analytics.logError("sync_user_info", "failed_to_handle_server_error");
                    // Background refreshes pass false, so their failures are only logged, and the
                    // user sees no logout or toast from them.
                    if ( signingIn )
                        handleServerError(call, response);
                }
            }

            @Override
            public void onFailure(Call<UserInfoModel> call, Throwable t) {
                super.onFailure(call, t);
                Analytics.logError("sync_user", t.getLocalizedMessage() );
            }
        });
    }

    private void showOverlay(String topic) {
        if ( AppData.share().getTopActivity() != null ) {
            AppData.share().getTopActivity().showLoadingOverlay(topic);
        }
    }

    private void hideOverlay() {
        if ( AppData.share().getTopActivity() != null ) {
            AppData.share().getTopActivity().hideLoadingOverlay();
        }
    }

    // method    : syncInData
    // purpose   : collect data from the server
    //////////////////////////////////////////////////////////////
    public void syncInData( boolean doUpdateInfo ) {
        // The user info refresh is enqueued alongside the data request, and nothing orders their
        // two callbacks relative to each other.
        if ( doUpdateInfo )
            syncUserInfo(false);
        SyncService dataService = NetService.share().builder().create(SyncService.class);
        Call<SyncInModel> call = dataService.getSyncData("Bearer " + AppData.share().getUserToken());
        call.enqueue(new CallHandlerBase<SyncInModel>() {
            @Override
            public void onResponse(Call<SyncInModel> call, Response<SyncInModel> response) {
                if ( response.isSuccessful() ) {
                    SyncInModel model = response.body();
                    // The whole server payload is handed to DataSource to store.
                    DataSource.share().saveServerData(model, null );
                } else {
                    Analytics.logError("get_sync_data", response.message() );
                    handleServerError(call,response);
                }
            }

            @Override
            public void onFailure(Call<SyncInModel> call, Throwable t) {
                super.onFailure(call, t);
                Analytics.logError("get_sync_data", t.getMessage() );
            }
        });
    }

    // method    : syncRequest
    // purpose   : forward valid changes to the server
    //////////////////////////////////////////////////////////////
    public void syncRequest(boolean doUpdateInfo) {
        if ( doUpdateInfo )
            syncUserInfo(false);
        SyncService userService = NetService.share().builder().create(SyncService.class);
        // Outgoing data is read when the request is built, so changes made after this point are
        // not sent in this request; their change records stay for the next sync.
        SyncOutModel data = DataSource.share().getOutgoingData();
        Call<SyncOutModel> call = userService.postSyncData("Bearer " + AppData.share().getUserToken(),
                data);
        // The callback keeps the same data object read above, so the save step can relate the
        // server reply to exactly what was sent.
        call.enqueue(new CallHandlerBase<SyncOutModel>() {
            @Override
            public void onResponse(Call<SyncOutModel> call, Response<SyncOutModel> response) {
                if ( response.isSuccessful() ) {
                    SyncOutModel model = response.body();
                    DataSource.share().saveSyncData(model, data, null );
                } else {
                    handleServerError(call,response);
                }
            }

            @Override
            public void onFailure(Call<SyncOutModel> call, Throwable t) {
                super.onFailure(call, t);
                Analytics.logError("post_sync_data", t.getMessage() );
            }
        });
    }

    // method    : uploadFile
    // purpose   : upload single file to the server
    //////////////////////////////////////////////////////////////
    public void uploadFile(String filePath, FileAttachedModel fileModel) {
        FileUploadService service = NetService.share().builder().create(FileUploadService.class);

        File file = new File(filePath);
        // The file is sent as a multipart body whose part is named "file" and carries the file's
        // own name.
        RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), reqFile);
        // The current farm id from AppData chooses where the upload goes.
        Call<ResponseBody> call = service.uploadFile( AppData.share().getCurrentFarmId(), "Bearer " + AppData.share().getUserToken(), body);
        // A plain Callback is used here instead of CallHandlerBase, so only the events below
        // report the outcome.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if ( response.isSuccessful() ) {
                    try {
                        String jsonStr = response.body().string();
                        // An empty body is treated as a failed upload and falls through to
                        // FileUploadErrorEvent.
                        if (jsonStr.length() > 0) {
                            FileResultModel result = RITJsonHelper.toObject(jsonStr, FileResultModel.class);
                            // The server path replaces the value at the file's index in a copy of
                            // its parent row. The pending file record is deleted, and the row is
                            // saved against its parent node.
                            ValuesRowModel row = DataSource.share().getValueById(fileModel.getParentId()).getRawCopy();
                            row.getValues().get(fileModel.getValueIndex()).setValue(result.getPath());
                            DataSource.share().deleteFileRecord(fileModel);
                            DataSource.share().saveValuesWithRecord(row, DataSource.share().
                                    getNodeById(row.getParentId()));

                            EventBus.getDefault().post(new AppEvents.FileUploadedEvent());
                            // Returning skips the error event that follows the try block.
                            return;
                        }
                    } catch (Exception exp) {
                        Analytics.logError("upload_file", exp.getLocalizedMessage() );
                    }
                    // Reached after an empty body or any exception while parsing or saving the
                    // result.
                    EventBus.getDefault().post(new AppEvents.FileUploadErrorEvent());
                } else {
                    EventBus.getDefault().post(new AppEvents.FileUploadErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure is reported as ConnectionError, which keeps it apart from a
                // server rejection, which gets FileUploadErrorEvent.
                EventBus.getDefault().post(new AppEvents.ConnectionError());
                Analytics.logError("post_file", t.getMessage() );
            }
        });
    }
}
