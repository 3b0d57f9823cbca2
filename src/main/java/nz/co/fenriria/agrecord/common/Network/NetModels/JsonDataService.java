package nz.co.fenriria.agrecord.common.Network.NetModels;

import nz.co.fenriria.agrecord.models.SyncInModel;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The sample data set the splash test action pulls, without signing in.
 */
public interface JsonDataService {
    /**
     * Sends no Authorization header, so it works before sign-in.
     */
    @GET("api/sync/sample")
    Call<SyncInModel> getSyncData();
}
