/*
 * Retrofit interface whose every call takes the Authorization header value from its caller
 * unchanged. getSyncData answers with a SyncInModel, and postSyncData sends a SyncOutModel as its
 * JSON body and receives one back.
 */
package nz.co.fenriria.agrecord.common.Network.NetModels;

import nz.co.fenriria.agrecord.models.SyncInModel;
import nz.co.fenriria.agrecord.models.SyncOutModel;
import nz.co.fenriria.agrecord.models.UserInfoModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Signed-in calls: user info, the full pull and the incremental sync.
 */
public interface SyncService {
    @GET("api/user")
    Call<UserInfoModel> syncUser(@Header("Authorization") String authorization);

    @GET("api/sync")
    Call<SyncInModel> getSyncData(@Header("Authorization") String authorization);

    @POST("api/sync")
    Call<SyncOutModel> postSyncData(@Header("Authorization") String authorization, @Body SyncOutModel data);
}
