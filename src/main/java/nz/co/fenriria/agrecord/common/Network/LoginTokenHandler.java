/*
 * Handles the server's reply to the login token request. A successful reply stores the token in
 * AppData and starts the sign-in user info sync through the NetService held by the keys handler. A
 * rejected reply is logged and passed to that service's server error handling.
 */
package nz.co.fenriria.agrecord.common.Network;

import nz.co.fenriria.agrecord.common.Analytics;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Network.NetModels.CallHandlerBase;
import nz.co.fenriria.agrecord.models.ClientTokenModel;

import retrofit2.Call;
import retrofit2.Response;

class LoginTokenHandler extends CallHandlerBase<ClientTokenModel> {
    final LoginKeysHandler keysHandler;

    LoginTokenHandler(LoginKeysHandler keysHandler) {
        super();
        this.keysHandler = keysHandler;
    }

    @Override
    public void onResponse(Call<ClientTokenModel> call, Response<ClientTokenModel> response) {
        if ( response.isSuccessful() ) {
            ClientTokenModel result = response.body();
            AppData.share().setUserToken(result.getToken());
            android.util.Log.d("######TAG", "#### Token received");
            // sync user info and checking user credential
            keysHandler.netService.syncUserInfo(true);
        } else {
            // unable to get security token
            Analytics.logError("login_call", response.message());
            // handleServerError is protected, and it can be called here because both classes share
            // a package.
            keysHandler.netService.handleServerError(call, response);
        }
    }

    @Override
    public void onFailure(Call<ClientTokenModel> call, Throwable t) {
        // The base failure handling runs before the error is logged to Analytics.
        super.onFailure(call, t);
        Analytics.logError("login_call", t.getLocalizedMessage());
    }
}
