/*
 * Tests the Realm-backed DataSource on an emptied store. It covers node ordering and farms, row
 * lookups by date and order text, the seven-day timesheet query, save result codes and change
 * records, the outgoing sync batch, per-slot file records and cascade delete. The node and row
 * helpers insert fixtures straight into Realm or through saveValues, so each test builds only the
 * records it needs. The tests also show which queries match exactly and which match by substring,
 * and which owned objects a deletion reaches.
 */
package nz.co.fenriria.agrecord.common.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.RealmUtils;
import nz.co.fenriria.agrecord.common.RecordActionType;
import nz.co.fenriria.agrecord.models.ChangeRecordModel;
import nz.co.fenriria.agrecord.models.FileAttachedModel;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.SyncOutModel;
import nz.co.fenriria.agrecord.models.ValueTypeModel;
import nz.co.fenriria.agrecord.models.ValuesColValue;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {
    private DataSource data;

    @Before
    public void emptyStore() {
        AppData.reset();
        DataSource.reset();
        data = DataSource.share();
        data.clear();
    }

    /**
     * Builds a matrix node with one value type per column name, inserts it in its own transaction,
     * and returns the node as getNodeById gives it back.
     */
    private NodeModel node(String id, String parent, long weight, String... columns) {
        NodeModel node = new NodeModel();
        node.setObjId(id);
        node.setParentId(parent);
        node.setNodeType("matrix");
        node.setName(id);
        node.setSortWeight(weight);
        node.setColumns(new RealmList<>());
        for (String column : columns) {
            ValueTypeModel type = new ValueTypeModel();
            type.setObjId(column);
            node.getColumns().add(type);
        }
        Realm realm = data.source();
        realm.beginTransaction();
        realm.insert(node);
        realm.commitTransaction();
        return data.getNodeById(id);
    }

    /**
     * Saves a two-cell row through saveValues, with no change record, and asserts the success code
     * 0; the virtual index holds the date text and the virtual order holds the order text that the
     * date queries match on.
     */
    private ValuesRowModel row(String id, String parent, String index, String order, long timestamp) {
        ValuesRowModel row = ValuesRowModel.createWithCount(2);
        row.setObjId(id);
        row.setParentId(parent);
        row.setVirtualIndex(index);
        row.setVirtualOrder(order);
        row.setTimestamp(timestamp);
        assertEquals(0, data.saveValues(row));
        return row;
    }

    @Test
    public void childrenComeHeaviestFirstAndFarmsHaveNoParent() {
        node("farm", null, 1);
        node("light", "farm", 5);
        node("heavy", "farm", 50);
        // Children sort by sortWeight, highest first, so 50 comes before 5; a node with no parent
        // counts as a farm, and a leaf has no children.
        assertEquals("heavy", data.getChilds("farm").get(0).getObjId());
        assertEquals("light", data.getChilds("farm").get(1).getObjId());
        assertEquals(1, data.getFarms().size());
        assertEquals(0, data.getChilds("light").size());
    }

    @Test
    public void valueByDateMatchesOrderAsSubstringAndParentExactly() {
        row("one", "diary", "2025/03/10", "2", 1);
        // A stored order of 2 is found by the query 12 but not by 3, so the stored order is
        // matched as a substring of the query, while the parent must match exactly.
        assertEquals("one", data.getValueByDate("2025/03/10", "12", "diary").getObjId());
        assertNull(data.getValueByDate("2025/03/10", "12", "other"));
        assertNull(data.getValueByDate("2025/03/10", "3", "diary"));

        row("two", "diary", "2025/03/10", "11:Anna Reid:", 2);
        row("three", "elsewhere", "2025/03/10", "11:Anna Reid:", 3);
        assertEquals("two", data.getValueByDate("2025/03/10", "11:Anna Reid:", "diary").getObjId());
        // A different date misses even when the order and parent match.
        assertNull(data.getValueByDate("2025/03/11", "11:Anna Reid:", "diary"));
    }

    @Test
    public void timesheetsCoverSevenDaysInDayOrder() {
        DateTime monday = new DateTime(2025, 3, 10, 9, 0);
        row("sun-before", "ts", "2025/03/09", "Anna", 1);
        row("mon-early", "ts", "2025/03/10", "Anna", 1);
        row("mon-late", "ts", "2025/03/10", "Anna", 2);
        row("sun", "ts", "2025/03/16", "Anna", 3);
        row("next-mon", "ts", "2025/03/17", "Anna", 4);
        row("other-staff", "ts", "2025/03/11", "Ben", 5);
        // Starting from the Monday, rows for the named staff dated that Monday through the
        // following Sunday are returned; the day before, the next Monday and other staff are left
        // out. Within a day the higher timestamp comes first, so mon-late (2) comes before
        // mon-early (1).
        List<ValuesRowModel> week = data.getTimesheetsFromDay("ts", "Anna", monday);
        assertEquals(3, week.size());
        assertEquals("mon-late", week.get(0).getObjId());
        assertEquals("mon-early", week.get(1).getObjId());
        assertEquals("sun", week.get(2).getObjId());
        // The single-record lookup returns mon-early, the row with the lower timestamp of the two
        // on that day.
        assertEquals("mon-early", data.getTimesheetRecord("ts", "Anna", "2025/03/10").getObjId());
        assertNull(data.getTimesheetRecord("ts", "Ben", "2025/03/10"));
    }

    @Test
    public void saveResultCodesAndChangeRecords() {
        NodeModel notices = node("notices", "farm", 1, "text");
        // A null row, or a null node, gives -1.
        assertEquals(-1, data.saveValues(null));
        assertEquals(-1, data.saveValuesWithRecord(ValuesRowModel.createWithCount(1), null));

        ValuesRowModel created = ValuesRowModel.createWithCount(notices.getColumns());
        // The parent set here is replaced by the node's id on save; saving also assigns an id and
        // a timestamp in seconds, checked to within one second of the start.
        created.setParentId("somewhere-else");
        created.getValues().get(0).setValue("first");
        long before = DateTime.now().getMillis() / 1000;
        assertEquals(0, data.saveValuesWithRecord(created, notices));
        assertNotNull(created.getObjId());
        ValuesRowModel stored = data.getValueById(created.getObjId());
        assertEquals("notices", stored.getParentId());
        assertTrue(stored.getTimestamp() >= before && stored.getTimestamp() <= before + 1);

        ValuesRowModel edited = stored.getRawCopy();
        edited.getValues().get(0).setValue("second");
        assertEquals(0, data.saveValuesWithRecord(edited, notices));
        assertEquals("second", data.getValueById(created.getObjId()).getValues().get(0).getValue());
        // Saving an edit replaces the cell value instead of adding one, so there is still one
        // ValuesColValue; a create and an update leave a single change record, marked UPDATE, with
        // the node's type as its content type.
        assertEquals(1, data.source().where(ValuesColValue.class).findAll().size());
        List<ChangeRecordModel> changes = data.source().where(ChangeRecordModel.class).findAll();
        assertEquals(1, changes.size());
        assertEquals(RecordActionType.UPDATE, changes.get(0).getActionType());
        assertEquals("matrix", changes.get(0).getContentType());
    }

    @Test
    public void outgoingDataSendsDeletesAsTheyAreAndSkipsVanishedRows() {
        NodeModel notices = node("notices", "farm", 1, "text");
        // The outgoing batch carries the stored sync version, 7 here.
        AppData.share().setSyncVersion(7L);
        ValuesRowModel kept = ValuesRowModel.createWithCount(notices.getColumns());
        data.saveValuesWithRecord(kept, notices);
        ValuesRowModel gone = ValuesRowModel.createWithCount(notices.getColumns());
        data.saveValuesWithRecord(gone, notices);
        Realm realm = data.source();
        realm.beginTransaction();
        // The second row is deleted directly, so its change record points at nothing; in the same
        // transaction a DELETE record is added for an id that has no row.
        RealmUtils.deleteCascade(realm.where(ValuesRowModel.class).equalTo("objId", gone.getObjId()).findFirst());
        ChangeRecordModel delete = new ChangeRecordModel();
        delete.setObjId("removed-row");
        delete.setActionType(RecordActionType.DELETE);
        realm.insert(delete);
        realm.commitTransaction();

        SyncOutModel out = data.getOutgoingData();
        assertEquals(7L, (long) out.getVersion());
        // Only the row that still exists appears in the update list, and the DELETE record is sent
        // with its id as given.
        assertEquals(1, out.getDataList().getUpdateList().size());
        assertEquals(kept.getObjId(), out.getDataList().getUpdateList().get(0).getObjId());
        assertEquals("matrix", out.getDataList().getUpdateList().get(0).getContentType());
        assertEquals("removed-row", out.getDataList().getDeleteList().get(0).getObjId());
    }

    @Test
    public void fileRecordsReplacePerSlotAndDeleteByParent() {
        FileAttachedModel first = file("f1", "row", 3);
        data.updateFileRecord(first);
        // A second file for the same parent and index replaces the first, while a different index
        // adds one, so two remain.
        data.updateFileRecord(file("f2", "row", 3));
        data.updateFileRecord(file("f3", "row", 4));
        assertNull(data.getFileById("f1"));
        assertNotNull(data.getFileById("f2"));
        assertEquals(2, data.source().where(FileAttachedModel.class).findAll().size());

        data.deleteFileRecord(first);
        // Deleting through the replaced first record, called twice, must not fail, and it leaves
        // no file at all, so deletion goes by parent.
        data.deleteFileRecord(first);
        assertNull(data.getFirstFile());
    }

    private static FileAttachedModel file(String id, String parent, int index) {
        FileAttachedModel file = new FileAttachedModel();
        file.setObjId(id);
        file.setParentId(parent);
        file.setValueIndex(index);
        return file;
    }

    @Test
    public void cascadeDeletesWhatANodeOwnsOnly() {
        NodeModel matrix = node("matrix", "farm", 1, "a", "b");
        node("child", "matrix", 1);
        row("r1", "matrix", null, null, 1);
        assertEquals(2, data.source().where(ValueTypeModel.class).findAll().size());
        Realm realm = data.source();
        realm.beginTransaction();
        // Deleting the node also deletes its two value types, but it leaves the child node and the
        // row that name it as parent; clear then empties the store and returns true.
        RealmUtils.deleteCascade(matrix);
        realm.commitTransaction();

        assertNull(data.getNodeById("matrix"));
        assertEquals(0, data.source().where(ValueTypeModel.class).findAll().size());
        assertNotNull(data.getNodeById("child"));
        assertNotEquals(null, data.getFirstValueByParent("matrix"));
        assertTrue(data.clear());
        assertNull(data.getFirstValueByParent("matrix"));
    }
}
