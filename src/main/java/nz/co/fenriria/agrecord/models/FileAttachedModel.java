/*
 * Realm-stored link between an attached file and its parent record, holding the attachment id, the
 * parent id, a timestamp and a value index. getRawCopy gives a detached copy of it.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import nz.co.fenriria.agrecord.common.IRITSerializable;
import nz.co.fenriria.agrecord.common.IRealmCascade;

public class FileAttachedModel extends RealmObject implements IRITSerializable, IRealmCascade {
    @PrimaryKey
    @SerializedName("id")
    private String objId;
    /**
     * Must be non-null when stored, and is indexed to speed queries that filter attachments by
     * parent.
     */
    @Required
    @Index
    @SerializedName("parent_id")
    private String parentId;
    /**
     * Both primitive fields default to 0 when their JSON key is absent.
     */
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("value_index")
    private int valueIndex;

    public FileAttachedModel() {}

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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getValueIndex() {
        return valueIndex;
    }

    public void setValueIndex(int valueIndex) {
        this.valueIndex = valueIndex;
    }

    /**
     * Builds a new unmanaged instance field by field. The copy can then be read or changed after
     * the source's Realm is closed, or on another thread, without touching the stored row.
     */
    public FileAttachedModel getRawCopy() {
        FileAttachedModel aModel = new FileAttachedModel();
        aModel.setObjId(this.getObjId());
        aModel.setParentId(this.getParentId());
        aModel.setTimestamp(this.getTimestamp());
        aModel.setValueIndex(this.getValueIndex());
        return aModel;
    }
}
