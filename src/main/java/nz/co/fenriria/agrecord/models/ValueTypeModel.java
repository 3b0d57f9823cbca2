/*
 * Realm-stored column definition for a schema node, made of an id, a title, a required type
 * string, a display order, and an optional source given as a source type and id. NodeModel holds a
 * list of these under "settings".
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import nz.co.fenriria.agrecord.common.IRITSerializable;

public class ValueTypeModel extends RealmObject implements IRITSerializable {
    /**
     * Both source fields are plain strings and stay null when the JSON omits them.
     */
    @SerializedName("source_type")
    private String sourceType;
    @SerializedName("source_id")
    private String sourceId;
    @PrimaryKey
    @SerializedName("id")
    private String objId;
    @SerializedName("title")
    private String name;
    /**
     * Required, so Realm fails to store a column that has no type.
     */
    @Required
    @SerializedName("type")
    private String dataType;
    /**
     * A primitive, so a missing "order" reads as 0, which puts such columns first among columns
     * with non-negative orders.
     */
    @SerializedName("order")
    private int orderIndex;

    public ValueTypeModel() {}

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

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

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
