/*
 * Plain payload for the schema section of a sync: ChangeRecordModel deletions and NodeModel
 * updates, read from JSON "deletes" and "updates".
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import nz.co.fenriria.agrecord.common.IRITSerializable;

public class SchemaSyncInModel implements IRITSerializable {
    @SerializedName("deletes")
    private ArrayList<ChangeRecordModel> deleteList;
    @SerializedName("updates")
    private ArrayList<NodeModel> updateList;

    /**
     * Unlike DataSyncInModel, no lists are created here. Either list stays null when its key is
     * absent, so callers must check before iterating.
     */
    public SchemaSyncInModel() {}

    public ArrayList<ChangeRecordModel> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(ArrayList<ChangeRecordModel> deleteList) {
        this.deleteList = deleteList;
    }

    public ArrayList<NodeModel> getUpdateList() {
        return updateList;
    }

    public void setUpdateList(ArrayList<NodeModel> updateList) {
        this.updateList = updateList;
    }
}
