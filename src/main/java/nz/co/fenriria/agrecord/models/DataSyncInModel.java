/*
 * Plain payload, not stored in Realm, for the data section of a sync: ChangeRecordModel entries to
 * delete and ValuesUpdateModel entries to update.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import nz.co.fenriria.agrecord.common.IRITSerializable;

public class DataSyncInModel implements IRITSerializable {
    @SerializedName("deletes")
    private ArrayList<ChangeRecordModel> deleteList;
    @SerializedName("updates")
    private ArrayList<ValuesUpdateModel> updateList;

    /**
     * Both lists start empty. When Gson builds this through the no-argument constructor, a missing
     * "deletes" or "updates" key leaves an empty list rather than null.
     */
    public DataSyncInModel() {
        deleteList = new ArrayList<>();
        updateList = new ArrayList<>();
    }

    public ArrayList<ChangeRecordModel> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(ArrayList<ChangeRecordModel> deleteList) {
        this.deleteList = deleteList;
    }

    public ArrayList<ValuesUpdateModel> getUpdateList() {
        return updateList;
    }

    public void setUpdateList(ArrayList<ValuesUpdateModel> updateList) {
        this.updateList = updateList;
    }
}
