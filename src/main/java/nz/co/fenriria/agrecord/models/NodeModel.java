/*
 * Realm-stored schema node with an id, a parent id, a type string taken from JSON "content_type",
 * a name, the ValueTypeModel columns it defines (JSON "settings") and a sort weight. The schema
 * sync payload carries these in its "updates" list.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import nz.co.fenriria.agrecord.common.IRITSerializable;
import nz.co.fenriria.agrecord.common.IRealmCascade;

public class NodeModel extends RealmObject implements IRITSerializable, IRealmCascade {
    /**
     * Realm allows only one stored node per id.
     */
    @PrimaryKey
    @SerializedName("id")
    private String objId;
    @SerializedName("parent_id")
    private String parentId;
    @SerializedName("content_type")
    private String nodeType;
    @SerializedName("name")
    private String name;
    /**
     * Each column is a linked ValueTypeModel row with its own primary key.
     */
    @SerializedName("settings")
    private RealmList<ValueTypeModel> columns;
    /**
     * Defaults to 0 when "sort_weight" is missing, so all such nodes share that weight when
     * sorted.
     */
    @SerializedName("sort_weight")
    private long sortWeight;

    public NodeModel() {}

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RealmList<ValueTypeModel> getColumns() {
        return columns;
    }

    public void setColumns(RealmList<ValueTypeModel> columns) {
        this.columns = columns;
    }

    public long getSortWeight() {
        return sortWeight;
    }

    public void setSortWeight(long sortWeight) {
        this.sortWeight = sortWeight;
    }
}
