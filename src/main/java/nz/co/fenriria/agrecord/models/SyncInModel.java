/*
 * Gson model of the pull answer. The JSON names differ from the field names: schema holds the
 * nodes, data the rows and sources the data sources.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import nz.co.fenriria.agrecord.common.IRITSerializable;

/**
 * Full pull from the records server: its data version with every node, row and data source.
 */
public class SyncInModel implements IRITSerializable {
    /**
     * A boxed Long, so it is null when the answer has no version.
     */
    @SerializedName("version")
    private Long version;
    @SerializedName("schema")
    private ArrayList<NodeModel> nodesList;
    @SerializedName("data")
    private ArrayList<ValuesRowModel> dataList;
    @SerializedName("sources")
    private ArrayList<DataListModel> dataSources;

    /**
     * Gson uses this constructor, so a missing key leaves an empty list. An explicit JSON null
     * still sets the field to null.
     */
    public SyncInModel() {
        nodesList = new ArrayList<>();
        dataList = new ArrayList<>();
        dataSources = new ArrayList<>();
    }

    public Long getVersion() {
        return version;
    }

    public ArrayList<NodeModel> getNodesList() {
        return nodesList;
    }

    public ArrayList<ValuesRowModel> getDataList() {
        return dataList;
    }

    public ArrayList<DataListModel> getDataSources() {
        return dataSources;
    }
}
