/*
 * Carries a values row as a plain Gson-mapped object, with an ArrayList instead of a RealmList so
 * it is not a Realm object, plus a content type the row lacks. createWithRow fills one from a
 * ValuesRowModel, and ValuesRowModel.createWithUpdateModel turns it back into a row, so the two
 * copy the same fields in both directions apart from content type.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import nz.co.fenriria.agrecord.common.IRITSerializable;

public class ValuesUpdateModel implements IRITSerializable {

    @SerializedName("content_type")
    private String contentType;

    @SerializedName("id")
    private String objId;

    @SerializedName("parent_id")
    private String parentId;

    @SerializedName("virtual_index")
    private String virtualIndex;

    @SerializedName("virtual_order")
    private String virtualOrder;

    @SerializedName("values")
    private ArrayList<ValuesColValue> values;

    @SerializedName("created_at")
    private long timestamp;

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

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public ArrayList<ValuesColValue> getValues() {
        return values;
    }

    public void setValues(ArrayList<ValuesColValue> values) {
        this.values = values;
    }

    public String getVirtualIndex() {
        return virtualIndex;
    }

    public void setVirtualIndex(String virtualIndex) {
        this.virtualIndex = virtualIndex;
    }

    public String getVirtualOrder() {
        return virtualOrder;
    }

    public void setVirtualOrder(String virtualOrder) {
        this.virtualOrder = virtualOrder;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    //****************************************************
    // Static
    //****************************************************

    /**
     * Create values update model with row
     * @param row - row model to copy from
     * @return new update model
     */
    public static ValuesUpdateModel createWithRow(ValuesRowModel row) {

        ValuesUpdateModel update = new ValuesUpdateModel();

        update.setObjId(row.getObjId());
        update.setParentId(row.getParentId());
        update.setTimestamp(row.getTimestamp());
        update.setVirtualIndex(row.getVirtualIndex());
        update.setVirtualOrder(row.getVirtualOrder());

        // Columns are copied into new objects, so editing this update's values leaves the row's
        // columns unchanged; the row's values must be non-null or the loop throws
        // NullPointerException.
        ArrayList<ValuesColValue> copyCols = new ArrayList<>();

        for(ValuesColValue col : row.getValues()) {
            ValuesColValue addcol = new ValuesColValue();
            addcol.setTypeId(col.getTypeId());
            addcol.setValue(col.getValue());
            copyCols.add(addcol);
        }

        // Set after filling, so a row with no columns yields an empty list here, not null.
        update.setValues(copyCols);

        return update;
    }
}
