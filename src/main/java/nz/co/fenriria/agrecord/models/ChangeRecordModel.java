/*
 * Realm-stored record of a single change, read from JSON through Gson keys, holding the changed
 * object's id, its parent's id, an action code and a content type. The sync payload models hold
 * lists of these under their "deletes" key.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import nz.co.fenriria.agrecord.common.IRITSerializable;
import nz.co.fenriria.agrecord.common.IRealmCascade;

public class ChangeRecordModel extends RealmObject implements IRITSerializable, IRealmCascade {
    /**
     * Realm allows only one stored row per id value.
     */
    @PrimaryKey
    @SerializedName("id")
    private String objId;
    @SerializedName("parent_id")
    private String parentId;
    /**
     * Boxed, so an absent "action_type" stays null instead of becoming 0.
     */
    @SerializedName("action_type")
    private Integer actionType;
    @SerializedName("content_type")
    private String contentType;

    public ChangeRecordModel() {}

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

    public Integer getActionType() {
        return actionType;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
