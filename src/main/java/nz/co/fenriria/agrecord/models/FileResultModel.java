package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import nz.co.fenriria.agrecord.common.IRITSerializable;

/**
 * Answer to a file upload: where the server stored the file.
 */
public class FileResultModel implements IRITSerializable {
    /**
     * This is null if the answer has no path.
     */
    @SerializedName("path")
    private String path;

    public FileResultModel() {}

    public String getPath() {
        return path;
    }
}
