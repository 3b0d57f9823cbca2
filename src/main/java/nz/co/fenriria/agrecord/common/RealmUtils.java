package nz.co.fenriria.agrecord.common;

import nz.co.fenriria.agrecord.models.ChangeRecordModel;
import nz.co.fenriria.agrecord.models.DataListModel;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

/**
 * Deletes stored objects together with the objects they own. Each call must run inside a write
 * transaction of the object's Realm.
 */
public class RealmUtils {

    /**
     * A node owns its column definitions; its child nodes and rows stay.
     */
    public static void deleteCascade(NodeModel node) {
        // Owned objects are deleted first, because the object can no longer be read once it is
        // deleted.
        if (node.getColumns() != null) {
            node.getColumns().deleteAllFromRealm();
        }
        node.deleteFromRealm();
    }

    /**
     * A row owns its values, so they are deleted with it.
     */
    public static void deleteCascade(ValuesRowModel row) {
        if (row.getValues() != null) {
            row.getValues().deleteAllFromRealm();
        }
        row.deleteFromRealm();
    }

    /**
     * A data source owns its values, so they are deleted with it.
     */
    public static void deleteCascade(DataListModel source) {
        if (source.getValues() != null) {
            source.getValues().deleteAllFromRealm();
        }
        source.deleteFromRealm();
    }

    /**
     * A change record owns nothing, so only the record itself is deleted.
     */
    public static void deleteCascade(ChangeRecordModel change) {
        change.deleteFromRealm();
    }
}
