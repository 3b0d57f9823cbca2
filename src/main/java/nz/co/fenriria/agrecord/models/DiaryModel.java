/*
 * Groups the value rows for one date under a parent id. It is not a RealmObject, so it is built in
 * memory rather than stored.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmResults;

import nz.co.fenriria.agrecord.common.IRITSerializable;

import org.joda.time.DateTime;

public class DiaryModel implements IRITSerializable {
    @SerializedName("date")
    private DateTime sectionDate;
    @SerializedName("parent_id")
    private String parentId;
    /**
     * RealmResults is a live query result, readable only while its Realm is open and on the thread
     * that ran the query.
     */
    @SerializedName("data")
    private RealmResults<ValuesRowModel> records;

    public DiaryModel() {}

    public DateTime getSectionDate() {
        return sectionDate;
    }

    public void setSectionDate(DateTime sectionDate) {
        this.sectionDate = sectionDate;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public RealmResults<ValuesRowModel> getRecords() {
        return records;
    }

    public void setRecords(RealmResults<ValuesRowModel> records) {
        this.records = records;
    }
}
