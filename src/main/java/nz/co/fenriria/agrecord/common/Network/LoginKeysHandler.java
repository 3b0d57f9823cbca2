/*
 * Callback for the answer to LoginService.getKey. On success it puts the returned client keys
 * together with the user name and password it was built with into the token request's fields. It
 * then enqueues that request with a LoginTokenHandler, passing this handler along. A failed HTTP
 * answer goes to NetService.handleServerError, and a request that never reached the server falls
 * to CallHandlerBase.onFailure.
 */
package nz.co.fenriria.agrecord.common.Network;

import java.util.TreeMap;

import nz.co.fenriria.agrecord.common.Network.NetModels.CallHandlerBase;
import nz.co.fenriria.agrecord.common.Network.NetModels.LoginService;
import nz.co.fenriria.agrecord.models.ClientKeysModel;
import nz.co.fenriria.agrecord.models.ClientTokenModel;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Keys step of login: with the client keys it asks for the password grant, whose answer
 * LoginTokenHandler takes.
 */
class LoginKeysHandler extends CallHandlerBase<ClientKeysModel> {
    final NetService netService;
    final LoginService loginService;
    final String userName;
    final String password;

    LoginKeysHandler(NetService netService, LoginService loginService, String userName, String password) {
        super();
        this.netService = netService;
        this.loginService = loginService;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void onResponse(Call<ClientKeysModel> call, Response<ClientKeysModel> response) {
        if ( response.isSuccessful() ) {
            ClientKeysModel model = response.body();
            // These six entries become the form-encoded body of getToken's FieldMap. The TreeMap
            // keeps them ordered by name.
            TreeMap<String,String> args = new TreeMap<>();
            args.put("_format","json");
            args.put("client_id",model.getClientId());
            args.put("client_secret", model.getClientSecret());
            args.put("grant_type","password");
            args.put("username", userName);
            args.put("password", password);

            // get security token
            Call<ClientTokenModel> tokenCall = loginService.getToken(args);
            // enqueue is asynchronous, so onResponse returns before the token arrives. The next
            // step is driven entirely by LoginTokenHandler.
            tokenCall.enqueue(new LoginTokenHandler(this));
        } else {
            // unable to get a key
            netService.handleServerError(call, response);
        }
    }
}
