/*
 * Gson fills errorDesc from error_description only; a body without that field leaves it null, so
 * callers must handle null.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import nz.co.fenriria.agrecord.common.IRITSerializable;

/**
 * OAuth-style error body of a rejected request.
 */
public class ErrorModel implements IRITSerializable {
    @SerializedName("error_description")
    private String errorDesc;

    public ErrorModel() {}

    public String getErrorDesc() {
        return errorDesc;
    }
}
