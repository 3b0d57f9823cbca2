/*
 * Plain payload for the sources section of a sync: ChangeRecordModel deletions and DataListModel
 * updates, read from JSON "deletes" and "updates".
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import nz.co.fenriria.agrecord.common.IRITSerializable;

public class SourcesSyncInModel implements IRITSerializable {
    @SerializedName("deletes")
    private ArrayList<ChangeRecordModel> deleteList;
    @SerializedName("updates")
    private ArrayList<DataListModel> updateList;

    /**
     * No lists are created here, so a missing key leaves that list null and callers must check
     * before iterating.
     */
    public SourcesSyncInModel() {}

    public ArrayList<DataListModel> getUpdateList() {
        return updateList;
    }

    public void setUpdateList(ArrayList<DataListModel> updateList) {
        this.updateList = updateList;
    }

    public ArrayList<ChangeRecordModel> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(ArrayList<ChangeRecordModel> deleteList) {
        this.deleteList = deleteList;
    }
}
