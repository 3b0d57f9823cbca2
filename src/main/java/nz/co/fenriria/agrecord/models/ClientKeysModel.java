package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import nz.co.fenriria.agrecord.common.IRITSerializable;

/**
 * Client credentials the records server hands out before the password grant.
 */
public class ClientKeysModel implements IRITSerializable {
    /**
     * There are no setters; only Gson fills these.
     */
    @SerializedName("client_id")
    private String clientId;
    /**
     * Both values are null if the JSON lacks the key, and LoginKeysHandler passes them straight
     * into the token form.
     */
    @SerializedName("client_secret")
    private String clientSecret;

    public ClientKeysModel() {}

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
