/*
 * Gson model of one cache entry, kept in CacheDataModel's map. Each field is a plain getter and
 * setter pair with no checks, so nothing here keeps size or lastUsage consistent with the file
 * stored on disk.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import nz.co.fenriria.agrecord.common.IRITSerializable;

/**
 * One cached file: its name, where it is stored, its size in bytes and when it was last used.
 */
public class CacheFileModel implements IRITSerializable {
    @SerializedName("name")
    private String name;
    @SerializedName("path")
    private String path;
    @SerializedName("size")
    private long size;
    @SerializedName("last_usage")
    private long lastUsage;

    public CacheFileModel() {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastUsage() {
        return lastUsage;
    }

    public void setLastUsage(long lastUsage) {
        this.lastUsage = lastUsage;
    }
}
