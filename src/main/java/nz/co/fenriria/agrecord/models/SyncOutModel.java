/*
 * Top-level sync payload that bundles a version number with the schema, sources and data sections.
 * Each section is a separate model with its own delete and update lists.
 */
package nz.co.fenriria.agrecord.models;

import com.google.gson.annotations.SerializedName;

import nz.co.fenriria.agrecord.common.IRITSerializable;

public class SyncOutModel implements IRITSerializable {
    /**
     * Boxed, so it stays null until it is set or read from "version".
     */
    @SerializedName("version")
    private Long version;
    @SerializedName("schema")
    private SchemaSyncInModel schemaList;
    /**
     * All three sections start null. Only the data section's lists default to empty, and only once
     * the section itself exists.
     */
    @SerializedName("sources")
    private SourcesSyncInModel sourceList;
    @SerializedName("data")
    private DataSyncInModel dataList;

    public SyncOutModel() {}

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public DataSyncInModel getDataList() {
        return dataList;
    }

    public void setDataList(DataSyncInModel dataList) {
        this.dataList = dataList;
    }

    public SchemaSyncInModel getSchemaList() {
        return schemaList;
    }

    public void setSchemaList(SchemaSyncInModel schemaList) {
        this.schemaList = schemaList;
    }

    public SourcesSyncInModel getSourceList() {
        return sourceList;
    }

    public void setSourceList(SourcesSyncInModel sourceList) {
        this.sourceList = sourceList;
    }
}
