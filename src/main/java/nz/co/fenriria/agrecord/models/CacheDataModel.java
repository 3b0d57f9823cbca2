/*
 * Gson model of the cache index. Its entries are keyed by name in a TreeMap, so they iterate and
 * serialize in name order. size and max_size are longs, in bytes. The no-argument constructor
 * leaves data null until it is set, so readers must check it for null.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import java.util.TreeMap;

import nz.co.fenriria.agrecord.common.IRITSerializable;

/**
 * Index of the file cache: its entries by name, their total size and the size limit, in bytes.
 */
public class CacheDataModel implements IRITSerializable {
    @SerializedName("data")
    private TreeMap<String, CacheFileModel> data;
    @SerializedName("size")
    private long size;
    @SerializedName("max_size")
    private long maxSize;

    public CacheDataModel() {}

    public TreeMap<String, CacheFileModel> getData() {
        return data;
    }

    public void setData(TreeMap<String, CacheFileModel> data) {
        this.data = data;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }
}
