/*
 * Retrofit interface for the two login calls, which must run in order: getKey's answer supplies
 * the client id and secret that go, together with the user's credentials, into getToken's form
 * fields.
 */
package nz.co.fenriria.agrecord.common.Network.NetModels;

import java.util.Map;

import nz.co.fenriria.agrecord.models.ClientKeysModel;
import nz.co.fenriria.agrecord.models.ClientTokenModel;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Login: the client keys, then the OAuth password grant.
 */
public interface LoginService {
    @GET("api/client-keys")
    Call<ClientKeysModel> getKey();

    @FormUrlEncoded
    @POST("oauth/token")
    Call<ClientTokenModel> getToken(@FieldMap Map<String, String> args);
}
