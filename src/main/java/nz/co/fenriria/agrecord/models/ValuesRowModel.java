/*
 * Stores one row of values as a Realm object that also maps to JSON through Gson names, with each
 * column kept as a ValuesColValue pairing a type id with a value. Rows come from getRawCopy or
 * from three static builders: blank rows sized from a list of value types or from a plain count,
 * and rows rebuilt from a ValuesUpdateModel, the reverse of ValuesUpdateModel.createWithRow. Each
 * of these makes new column objects instead of sharing the source's, so a copy can be edited
 * without changing the row it came from.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import nz.co.fenriria.agrecord.common.IRITSerializable;
import nz.co.fenriria.agrecord.common.IRealmCascade;

public class ValuesRowModel extends RealmObject implements IRITSerializable, IRealmCascade  {

    @SerializedName("id")
    @PrimaryKey private String objId;

    @SerializedName("parent_id")
    @Required @Index private String parentId;

    @SerializedName("virtual_index")
    private String virtualIndex;

    @SerializedName("virtual_order")
    private String virtualOrder;

    @SerializedName("values")
    private RealmList<ValuesColValue> values;

    @SerializedName("created_at")
    private long timestamp;

    public ValuesRowModel() {

    }

    //*************************************************
    // Getters/setters
    //*************************************************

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

    public RealmList<ValuesColValue> getValues() {
        return values;
    }

    public void setValues(RealmList<ValuesColValue> values) {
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

    //*************************************************
    // Public
    //*************************************************

    public ValuesRowModel getRawCopy() {

        // The copy is made with new, so it is a detached object not tied to any Realm, even when
        // this row is a stored one.
        ValuesRowModel copy = new ValuesRowModel();
        copy.setObjId(getObjId());
        copy.setParentId(getParentId());
        copy.setTimestamp(getTimestamp());
        copy.setVirtualIndex(getVirtualIndex());
        copy.setVirtualOrder(getVirtualOrder());

        RealmList<ValuesColValue> copyVals = new RealmList<>();
        copy.setValues(copyVals);

        // Each column is rebuilt with only its type id and value carried over; this row's values
        // must be non-null or the loop throws NullPointerException.
        for(ValuesColValue val : getValues()) {
            ValuesColValue tmpVal = new ValuesColValue();
            tmpVal.setTypeId(val.getTypeId());
            tmpVal.setValue(val.getValue());
            copyVals.add(tmpVal);
        }

        return copy;
    }

    //*************************************************
    // Static
    //*************************************************

    /**
     * Blank values row, with one empty column per value type
     * @param valueTypes - value types
     * @return new blank row model
     */
    public static ValuesRowModel createWithCount(RealmList<ValueTypeModel> valueTypes) {

        ValuesRowModel row = new ValuesRowModel();
        RealmList<ValuesColValue> cols = new RealmList<>();
        row.setValues(cols);

        // Only the columns are set, leaving ids null and timestamp 0; types [A, B, C] give three
        // columns in that order whose type ids are the objIds of A, B and C, each with a blank
        // value.
        for(ValueTypeModel type : valueTypes) {
            ValuesColValue col = new ValuesColValue();
            col.setTypeId(type.getObjId());
            col.setValue("");
            cols.add(col);
        }

        return row;
    }

    /**
     * Blank values row, with a number of empty columns and no value types
     * @param rowCount - number of columns
     * @return new blank row model
     */
    public static ValuesRowModel createWithCount(int rowCount) {

        ValuesRowModel row = new ValuesRowModel();
        RealmList<ValuesColValue> cols = new RealmList<>();
        row.setValues(cols);

        // rowCount is the number of columns: 3 gives three columns with a null type id and a blank
        // value, and 0 or a negative count gives an empty list.
        for(int i = 0; i < rowCount; i++) {
            ValuesColValue col = new ValuesColValue();
            col.setTypeId(null);
            col.setValue("");
            cols.add(col);
        }

        return row;
    }

    /**
     * Create values row model from update model
     * @param model - update model to copy from
     * @return new row model
     */
    public static ValuesRowModel createWithUpdateModel(ValuesUpdateModel model) {

        ValuesRowModel row = new ValuesRowModel();
        // The update's content type has no field here and is dropped.
        row.setObjId(model.getObjId());
        row.setParentId(model.getParentId());
        row.setVirtualIndex(model.getVirtualIndex());
        row.setVirtualOrder(model.getVirtualOrder());
        row.setTimestamp(model.getTimestamp());

        RealmList<ValuesColValue> cols = new RealmList<>();
        row.setValues(cols);

        // The update's values must be non-null; each column is rebuilt, so the new row shares no
        // column objects with the update.
        for(ValuesColValue upcol : model.getValues()) {
            ValuesColValue added = new ValuesColValue();
            added.setTypeId(upcol.getTypeId());
            added.setValue(upcol.getValue());
            cols.add(added);
        }

        return row;
    }
}
