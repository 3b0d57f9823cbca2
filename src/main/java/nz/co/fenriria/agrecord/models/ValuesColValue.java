/*
 * Realm-stored pair of a setting id and its value, with the value always kept as a string.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import nz.co.fenriria.agrecord.common.IRITSerializable;

/**
 * There is no primary key, so Realm cannot update this by id, and copyToRealmOrUpdate rejects it.
 */
public class ValuesColValue extends RealmObject implements IRITSerializable {
    @SerializedName("setting_id")
    private String typeId;
    @SerializedName("value")
    private String value;

    public ValuesColValue() {}

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
