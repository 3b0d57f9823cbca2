/*
 * Realm-stored list of strings under an id, read from JSON "id" and "values". It arrives in the
 * "updates" list of the sources sync payload.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

import nz.co.fenriria.agrecord.common.IRITSerializable;

public class DataListModel extends RealmObject implements IRITSerializable {
    /**
     * There is no primary key here, so Realm does not stop two rows from sharing an id.
     */
    @SerializedName("id")
    private String objId;
    @SerializedName("values")
    private RealmList<RealmString> values;

    public DataListModel() {}

    public RealmList<RealmString> getValues() {
        return values;
    }

    public void setValues(RealmList<RealmString> values) {
        this.values = values;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }
}
