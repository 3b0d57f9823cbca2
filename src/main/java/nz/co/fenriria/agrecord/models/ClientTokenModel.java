/*
 * Gson reads only access_token from the grant's answer into token; any other fields in the answer
 * are dropped.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import nz.co.fenriria.agrecord.common.IRITSerializable;

/**
 * Access token answered by the password grant.
 */
public class ClientTokenModel implements IRITSerializable {
    @SerializedName("access_token")
    private String token;

    public ClientTokenModel() {}

    public String getToken() {
        return token;
    }
}
