/*
 * Realm-stored record with an id, a title and a type string, mapped from JSON "id", "title" and
 * "type". It has the same id, name and type fields as ValueTypeModel.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import nz.co.fenriria.agrecord.common.IRITSerializable;

public class TestModel extends RealmObject implements IRITSerializable {
    @PrimaryKey
    @SerializedName("id")
    private String objId;
    @SerializedName("title")
    private String name;
    /**
     * Required, so Realm rejects a stored row without a type.
     */
    @Required
    @SerializedName("type")
    private String dataType;

    public TestModel() {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }
}
