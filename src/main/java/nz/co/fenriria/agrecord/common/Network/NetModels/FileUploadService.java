package nz.co.fenriria.agrecord.common.Network.NetModels;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Uploads one attached file to the farm; the answer is a FileResultModel as JSON.
 */
public interface FileUploadService {
    /**
     * The Authorization value is sent exactly as given. The farm id is URL-encoded into the path.
     */
    @Multipart
    @POST("api/farms/{farm}/files")
    Call<ResponseBody> uploadFile(@Path("farm") String farmId, @Header("Authorization") String authorization,
                                  @Part MultipartBody.Part file);
}
