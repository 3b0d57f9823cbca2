/*
 * Wraps the app's Realm database as a lazily built singleton. The constructor points Realm's
 * default configuration at a file named by the user prefix, and every later query or write opens
 * that default instance. Server data comes in through saveServerData (a full load) or saveSyncData
 * (a reply to an upload). Both replace stored nodes, value rows and data sources by objId inside
 * one asynchronous transaction, then post an event carrying download links taken from
 * downloadable-html values. Local edits made with saveValuesWithRecord leave ChangeRecordModel
 * entries; getOutgoingData turns those into the upload payload, and saveSyncData clears the ones
 * that were sent.
 */
package nz.co.fenriria.agrecord.common.Data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmAsyncTask;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.BuildConfig;
import nz.co.fenriria.agrecord.common.Analytics;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.AppEvents;
import nz.co.fenriria.agrecord.common.IResultDelegate;
import nz.co.fenriria.agrecord.common.RealmUtils;
import nz.co.fenriria.agrecord.common.RecordActionType;
import nz.co.fenriria.agrecord.models.ChangeRecordModel;
import nz.co.fenriria.agrecord.models.DataListModel;
import nz.co.fenriria.agrecord.models.DataSyncInModel;
import nz.co.fenriria.agrecord.models.FileAttachedModel;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.SyncInModel;
import nz.co.fenriria.agrecord.models.SyncOutModel;
import nz.co.fenriria.agrecord.models.ValuesColValue;
import nz.co.fenriria.agrecord.models.ValuesRowModel;
import nz.co.fenriria.agrecord.models.ValuesUpdateModel;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DataSource {
    /**
     * Passed to the Realm configuration built in the constructor; Realm compares it with the
     * version recorded in the file when the file is opened.
     */
    public static final long SCHEMA_VERSION = 1;
    /**
     * Built on the first share() call and dropped by reset(). Each new instance re-applies the
     * default Realm configuration.
     */
    protected static DataSource sharedInstance;
    /**
     * Used only as the monitor for share()'s creation block, so two threads racing on the first
     * call still build a single instance.
     */
    private static final String syncCreation = "SYNC_SHARE";

    /**
     * Context handed to Realm.init; share() always passes the application context.
     */
    protected Context curContext = null;

    /**
     * The file name is the AppData user prefix, an underscore, then the build's REALM_FILENAME, so
     * each prefix gets its own database file. source() and the Realm.getDefaultInstance() calls
     * below depend on the default configuration set here, so a DataSource must exist before any of
     * them runs.
     */
    protected DataSource(Context ctx) {
        curContext = ctx;

        Realm.init(curContext);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name(AppData.share().getUserPrefix() + "_" + BuildConfig.REALM_FILENAME)
                .schemaVersion(SCHEMA_VERSION)
                .build());
    }

    /**
     * Only clears the cached instance. The next share() builds a new one and so uses whatever user
     * prefix AppData holds at that moment.
     */
    public static void reset() {
        sharedInstance = null;
    }

    /**
     * Double-checked creation. The outer null test skips the lock once the instance exists; the
     * inner test stops a thread that waited on the lock from building a second instance.
     */
    public static DataSource share() {
        if (sharedInstance == null) {
            synchronized (syncCreation) {
                if (sharedInstance == null)
                    sharedInstance = new DataSource(AgRecordApplication.getAppContext());
            }

        }
        return sharedInstance;
    }

    /**
     * Returns a Realm for the current thread from the default configuration. The methods below
     * that use it do not close it, so the live objects and results they return stay readable.
     */
    public Realm source() {
        return Realm.getDefaultInstance();
    }

    /**
     * Counts how often each key appears. For example, calls with "a", "a", "b" leave a=2 and b=1.
     * A null key, such as a node that came without a type, is not counted.
     */
    private void checkDuplication(TreeMap<String, Integer> map, String id) {
        if (id == null) {
            return;
        }
        Integer count = map.get(id);
        if (count == null) {
            count = 0;
        }
        count++;
        map.put(id, count);
    }

    /**
     * Logs and reports to Analytics every key counted more than once. For example, a=2 is reported
     * and b=1 is not. The TreeMap keeps the report in key order.
     */
    private void printDuplication(TreeMap<String, Integer> map) {
        for (Map.Entry<String, Integer> curEntry : map.entrySet()) {
            if (curEntry.getValue() > 1) {
                String errorText = "Duplication: ID = '" + curEntry.getKey() + "'    COUNT = " + curEntry.getValue();
                Log.e("Error", errorText);
                Analytics.logError("print_duplication", errorText);
            }
        }
    }

    /**
     * Collects the column values of rows whose parent node in this same batch has type
     * downloadable-html. Rows are matched only against nodesList of this sync, not against nodes
     * already stored, so a row whose parent arrived earlier adds nothing.
     */
    private List<String> getDownloadableValues(final SyncInModel incomingData) {
        final List<String> downloadableList = new ArrayList<>();

        for (ValuesRowModel curRow :
                incomingData.getDataList()) {
            String nodeID = curRow.getParentId();

            for (NodeModel curNode :
                    incomingData.getNodesList()) {
                // equals is called on the node id, so a row with a null parentId matches no node.
                if (!curNode.getObjId().equals(nodeID))
                    continue;

                if ("downloadable-html".equals(curNode.getNodeType())) {
                    for (ValuesColValue curValue :
                            curRow.getValues()) {
                        downloadableList.add(curValue.getValue());
                    }
                }

                // Stops at the first node carrying the row's parent id, whether or not that node
                // was downloadable.
                break;
            }
        }

        return downloadableList;
    }

    /**
     * Same collection for an upload reply: rows come from the data update list and their parents
     * from the schema update list. A null data list gives an empty result, and a null schema list
     * or schema update list skips every row.
     */
    private List<String> getDownloadableValues(final SyncOutModel outModel) {
        final List<String> downloadableList = new ArrayList<>();

        DataSyncInModel dataObj = outModel.getDataList();

        if (dataObj == null)
            return downloadableList;

        for (ValuesUpdateModel curRow :
                dataObj.getUpdateList()) {
            String nodeID = curRow.getParentId();

            if (outModel.getSchemaList() == null || outModel.getSchemaList().getUpdateList() == null)
                continue;

            for (NodeModel curNode :
                    outModel.getSchemaList().getUpdateList()) {
                if (!curNode.getObjId().equals(nodeID))
                    continue;

                if ("downloadable-html".equals(curNode.getNodeType())) {
                    for (ValuesColValue curValue :
                            curRow.getValues()) {
                        downloadableList.add(curValue.getValue());
                    }
                }

            }
        }

        return downloadableList;
    }

    /**
     * Parses each value as HTML and gathers the data-download-src attribute of every element
     * carrying it, in document order. Elements whose attribute is empty are skipped. For example,
     * a value with two tagged images and one tagged div with an empty attribute yields two URIs.
     */
    private List<Uri> getDownloadLinks(List<String> contents) {
        List<Uri> uriList = new ArrayList<>();

        for(String curContent : contents) {
            Document doc = Jsoup.parse(curContent);
            Elements elem = doc.select("[data-download-src]");

            for (Element curElem: elem) {
                String downloadUri = curElem.attr("data-download-src");

                if(TextUtils.isEmpty(downloadUri))
                    continue;

                // The text is kept as written; no check is made that it forms a usable address.
                Uri uri = Uri.parse(downloadUri);
                uriList.add(uri);
            }
        }
        return uriList;
    }

    /**
     * Stores a full download from the server. The Realm opened here only starts the asynchronous
     * transaction and is closed in finally; execute receives its own Realm instance from Realm.
     * Returns the task so a caller can cancel it, or null if starting the transaction threw.
     */
    public RealmAsyncTask saveServerData(final SyncInModel incomingData, final IResultDelegate handler) {
        Realm caller = Realm.getDefaultInstance();
        try {
            return caller.executeTransactionAsync(new Realm.Transaction() {
               @Override
               public void execute(Realm realm) {
                   // Both maps only feed log output; nothing here rejects duplicates.
                   TreeMap<String, Integer> nodeIDs = new TreeMap<>();
                   TreeMap<String, Integer> nodeTypes = new TreeMap<>();

                   //save all recieved data.
                   for (NodeModel curNode :
                           incomingData.getNodesList()) {

                           // Replace by objId: the first stored node with this id is removed
                           // through RealmUtils.deleteCascade before the incoming node is
                           // inserted, so a resent node takes the old copy's place.
                           RealmResults<NodeModel> duplications = realm.where(NodeModel.class).equalTo("objId", curNode.getObjId()).findAll();
                           if (duplications.size() > 0) { //delete existed entries.
                               RealmUtils.deleteCascade(duplications.first());
                           }

                           // A failed insert is logged and reported, and the loop goes on, so one
                           // bad node does not abort the rest of the batch.
                           try {
                               realm.insert(curNode);
                           } catch (Exception e) {
                               Log.e("Error", "Exception: " + e.getMessage());
                               Analytics.logError("save_server_data", e.getMessage());
                           }

                           // Flags nodes whose type is missing or shorter than two characters in
                           // the log; the node is still saved.
                           if (curNode.getNodeType() == null || curNode.getNodeType().length() < 2) {
                               Log.e("INFO", "NODE TYPE: NAME = '" + curNode.getName() + "'    ID = " + curNode.getObjId());
                           }
                           // Type counts feed the loop below, which logs one line per distinct
                           // type with its total, e.g. TYPE 'matrix' COUNT 3.
                           checkDuplication(nodeTypes, curNode.getNodeType());
                           checkDuplication(nodeIDs, curNode.getObjId());
                   }

                   for (Map.Entry<String, Integer> curEntry :
                           nodeTypes.entrySet()) {
                       Log.e("INFO", "TYPE: ID = '" + curEntry.getKey() + "'    COUNT = " + curEntry.getValue());
                   }
                   printDuplication(nodeIDs);

                   TreeMap<String, Integer> valueIDs = new TreeMap<>();
                   // Value rows follow the same replace, insert and count steps as nodes, so a row
                   // resent with a known objId replaces the stored row.
                   for (ValuesRowModel curRow :
                           incomingData.getDataList()) {

                       RealmResults<ValuesRowModel> duplications = realm.where(ValuesRowModel.class).equalTo("objId", curRow.getObjId()).findAll();
                       if (duplications.size() > 0) { //delete existed entries.
                           RealmUtils.deleteCascade(duplications.first());
                       }

                       try {
                           realm.insert(curRow);
                       } catch (Exception e) {
                           Log.e("Error", "Exception: " + e.getMessage());
                           Analytics.logError("save_server_data", e.getLocalizedMessage());
                       }

                       checkDuplication(valueIDs, curRow.getObjId());
                   }
                   printDuplication(valueIDs);

                   // Data sources go through the same replace, insert and count steps last.
                   TreeMap<String, Integer> sourceIDs = new TreeMap<>();
                   for (DataListModel curSource :
                           incomingData.getDataSources()) {

                       RealmResults<DataListModel> duplications = realm.where(DataListModel.class).equalTo("objId", curSource.getObjId()).findAll();
                       if (duplications.size() > 0) { //delete existed entries.
                           RealmUtils.deleteCascade(duplications.first());
                       }

                       try {
                           realm.insert(curSource);
                       } catch (Exception e) {
                           Log.e("Error", "Exception: " + e.getMessage());
                           Analytics.logError("save_server_data", e.getLocalizedMessage());
                       }

                       checkDuplication(sourceIDs, curSource.getObjId());
                   }
                   printDuplication(sourceIDs);

                   // Reached only if every step above ran without an uncaught exception. The sync
                   // time, the server's version and the next update time, set to now plus 24
                   // hours, go through AppData outside the Realm transaction.
                   AppData.share().setSyncDate(new DateTime());
                   AppData.share().setSyncVersion(incomingData.getVersion());
                   AppData.share().setNewUpdateDate(DateTime.now().plusHours(24));
               }
           }, new Realm.Transaction.OnSuccess() {
               // Runs after the commit. The handler gets code 0 first, then links are pulled from
               // the incoming batch and posted with DataSyncSuccess on the default EventBus.
               @Override
               public void onSuccess() {
                   Log.d("TEST", "#### TRANS SUCCESS");
                   if (handler != null) {
                       handler.resultAction(0, null, null);
                   }

                   List<String> valsList = getDownloadableValues(incomingData);
                   List<Uri> uriList = getDownloadLinks(valsList);

                   EventBus.getDefault().post(new AppEvents.DataSyncSuccess(uriList));
               }
           }, new Realm.Transaction.OnError() {
               // Any exception thrown out of execute lands here: nothing from the transaction is
               // committed, the handler gets -1 with the message, and a ServerError event is
               // posted.
               @Override
               public void onError(Throwable e) {
                   Log.d("TEST", "#### TRANS FAIL");
                   if (handler != null) {
                       handler.resultAction(-1, e.getLocalizedMessage(), null);
                   }

                   EventBus.getDefault().post(new AppEvents.ServerError());
                   Analytics.logError("save_server_data", e.getLocalizedMessage());
               }
           });
        }catch (Exception e){
            // Covers failures in starting the transaction itself; no callback runs then and the
            // caller gets null.
            Analytics.logError("save_server_data", e.getLocalizedMessage());
            return null;
        } finally {
            caller.close();
        }
    }

    /**
     * Top-level nodes are the ones whose parentId is null.
     */
    public RealmResults<NodeModel> getFarms() {
        return getChilds(null);
    }

    /**
     * Returns nodes with the given parent, highest sortWeight first; weights 5, 1, 3 come back as
     * 5, 3, 1. The query runs between begin and commit, and any exception cancels the transaction
     * and returns null. The lookups below share this pattern.
     */
    public RealmResults<NodeModel> getChilds(String parentId) {
        RealmResults<NodeModel> results = null;
        Realm realm = source();
        try {
            realm.beginTransaction();
            results = realm.where(NodeModel.class).equalTo("parentId", parentId).findAll().sort("sortWeight", Sort.DESCENDING);
            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_childs", e.getLocalizedMessage());
            results = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return results;
    }

    /**
     * Returns the first node with the id, or null when none matches or the query fails.
     */
    public NodeModel getNodeById(String id) {

        NodeModel node = null;
        Realm realm = source();
        try {
            realm.beginTransaction();
            RealmResults<NodeModel> nodes = realm.where(NodeModel.class).equalTo("objId", id).findAll();
            if (nodes.size() > 0) {
                node = nodes.get(0);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_node_by_id", e.getLocalizedMessage());
            node = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return node;
    }

    /**
     * Returns all value rows under a node, newest timestamp first, or null on failure.
     */
    public RealmResults<ValuesRowModel> getNodeData(String id) {
        RealmResults<ValuesRowModel> results = null;
        Realm realm = source();
        try {
            realm.beginTransaction();
            results = realm.where(ValuesRowModel.class).equalTo("parentId", id).findAll().sort("timestamp", Sort.DESCENDING);
            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_node_data", e.getLocalizedMessage());
            results = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return results;
    }

    /**
     * Returns the first value row with the id, or null.
     */
    public ValuesRowModel getValueById(String id) {

        ValuesRowModel value = null;
        Realm realm = source();
        try {
            realm.beginTransaction();
            RealmResults<ValuesRowModel> values = realm.where(ValuesRowModel.class).equalTo("objId", id).findAll();
            if (values.size() > 0) {
                value = values.get(0);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_value_by_id", e.getLocalizedMessage());
            value = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return value;
    }

    /**
     * Finds a row whose virtualIndex equals the day string, whose parent equals parentId, and
     * whose virtualOrder appears as a substring of the given virtualOrder. For example, with
     * virtualOrder 'AM,PM', a row ordered 'PM' matches and one ordered 'NIGHT' does not. Returns
     * null when no row fits.
     */
    public ValuesRowModel getValueByDate(String date, String virtualOrder, String parentId) {

        ValuesRowModel value = null;
        Realm realm = source();
        try {
            realm.beginTransaction();
            RealmResults<ValuesRowModel> rows = realm.where(ValuesRowModel.class).equalTo("virtualIndex", date).findAll();

            if (rows.size() > 0) {
                // With exactly one row for the day, that row is checked directly. Otherwise the
                // first row in result order that passes both tests is taken.
                if (rows.size() == 1) {
                    value = rows.get(0);

                    String curParent = value.getParentId();
                    String curOrder = value.getVirtualOrder();

                    if (!curParent.equals(parentId) || !virtualOrder.contains(curOrder)) {
                        value = null;
                    }
                } else {
                    for (ValuesRowModel curRow :
                            rows) {

                        if (!virtualOrder.contains(curRow.getVirtualOrder()) || !parentId.equals(curRow.getParentId()))
                            continue;

                        value = curRow;
                        break;
                    }
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_value_by_date", e.getLocalizedMessage());
            value = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return value;
    }

    /**
     * Returns any one row under the parent. No sort is given, so the result follows Realm's stored
     * order.
     */
    public ValuesRowModel getFirstValueByParent(String parentId) {

        ValuesRowModel value = null;
        Realm realm = source();
        try {
            realm.beginTransaction();
            value = realm.where(ValuesRowModel.class).equalTo("parentId", parentId).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_first_value_by_parent", e.getLocalizedMessage());
            value = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return value;
    }

    /**
     * Returns the first data source with the id, or null.
     */
    public DataListModel getSourceById(String id) {

        DataListModel source = null;
        Realm realm = source();
        try {
            realm.beginTransaction();
            RealmResults<DataListModel> sources = realm.where(DataListModel.class).equalTo("objId", id).findAll();
            if (sources.size() > 0) {
                source = sources.get(0);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_source_by_id", e.getLocalizedMessage());
            source = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return source;
    }

    /**
     * Inserts or replaces a row without writing a change record, so getOutgoingData never sends
     * it. Returns 0 on success, -1 for a null row, and -2 when the write fails and is cancelled.
     */
    public int saveValues(final ValuesRowModel row) {

        if (row == null) {
            return (-1);
        }

        int result = 0;
        Realm realm = source();
        realm.beginTransaction();
        try {
            // A row without an id gets a random UUID, which is also set on the caller's object. A
            // row with an id first has its stored copy cascade-deleted.
            if (row.getObjId() == null) {
                row.setObjId(UUID.randomUUID().toString());
            } else {
                ValuesRowModel valueRemove = realm.where(ValuesRowModel.class).equalTo("objId", row.getObjId()).findFirst();
                if (valueRemove != null) {
                    RealmUtils.deleteCascade(valueRemove);
                }
            }

            realm.insert(row);

            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("save_values", e.getLocalizedMessage());
            result = -2;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return result;
    }

    /**
     * Saves a local edit and records it for upload. The row's parent becomes the node's objId, and
     * the change record takes the row's id, that parent, and the node's type as content type.
     * Return codes match saveValues.
     */
    public int saveValuesWithRecord(final ValuesRowModel row, final NodeModel node) {

        if (row == null || node == null) {
            return (-1);
        }

        int result = 0;
        Realm realm = source();
        realm.beginTransaction();
        try {

            final ChangeRecordModel changeRecord = new ChangeRecordModel();
            // A new row gets a UUID, a timestamp in whole seconds (1,234,567 ms becomes 1234), and
            // a CREATE record.
            if (row.getObjId() == null) {
                //Create new value.
                row.setObjId(UUID.randomUUID().toString());

                long timeStamp = DateTime.now().getMillis() / 1000;
                row.setTimestamp(timeStamp);

                changeRecord.setActionType(RecordActionType.CREATE);
            } else {
                //Update existed value.
                ValuesRowModel valueRemove = realm.where(ValuesRowModel.class).equalTo("objId", row.getObjId()).findFirst();
                if (valueRemove != null) {
                    RealmUtils.deleteCascade(valueRemove);
                }

                //clean sync history.
                ChangeRecordModel oldChange = realm.where(ChangeRecordModel.class).equalTo("objId", row.getObjId()).findFirst();
                if (oldChange != null) {
                    RealmUtils.deleteCascade(oldChange);
                }

                // The earlier change record for this id was removed above, so each id keeps one
                // record. A row still pending as CREATE is sent as UPDATE after a second edit.
                changeRecord.setActionType(RecordActionType.UPDATE);
            }

            row.setParentId(node.getObjId());

            changeRecord.setObjId(row.getObjId());
            changeRecord.setParentId(row.getParentId());
            changeRecord.setContentType(node.getNodeType());

            // Both inserts sit in one transaction, so a failure cancels the row and its change
            // record together.
            realm.insert(row);
            realm.insert(changeRecord);

            realm.commitTransaction();

        } catch (Exception e) {
            Analytics.logError("save_values_with_record", e.getLocalizedMessage());
            result = -2;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return result;
    }

    /**
     * Diagnostic only: logs the name and id of every child of every node whose type is matrix.
     * Nothing is written even though a write transaction is opened.
     */
    public void checkMatrixStructure() {
        Realm realm = source();
        try {
            realm.beginTransaction();
            RealmResults<NodeModel> matrixList = realm.where(NodeModel.class).equalTo("nodeType", "matrix").findAll();

            for (NodeModel curMatrix : matrixList) {
                RealmResults<NodeModel> childList = realm.where(NodeModel.class).equalTo("parentId", curMatrix.getObjId()).findAll();
                for (NodeModel curChild : childList) {
                    Log.e("INFO", "NODE TYPE: NAME = '" + curChild.getName() + "'    ID = " + curChild.getObjId());
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("check_matrix_structure", e.getLocalizedMessage());
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Diagnostic only: logs nodes with no name, and marks with a !!! prefix those whose trimmed
     * name is shorter than two characters. For example, '  a ' trims to 'a' and is flagged.
     */
    public void checkNodeName() {
        Realm realm = source();
        try {
            realm.beginTransaction();
            RealmResults<NodeModel> nodeList = realm.where(NodeModel.class).findAll();

            for (NodeModel curNode : nodeList) {
                if (curNode.getName() == null || curNode.getName().length() == 0) {
                    Log.e("INFO", "NODE NAME: TYPE = '" + curNode.getNodeType() + "'    ID = " + curNode.getObjId());
                } else {
                    String cutName = curNode.getName().trim();
                    if (cutName == null || cutName.length() < 2) {
                        Log.e("INFO", "!!!NODE NAME: TYPE = '" + curNode.getNodeType() + "'    ID = " + curNode.getObjId());
                    }
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("check_node_name", e.getLocalizedMessage());
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Builds the upload payload from the change buffer. DELETE records go into the delete list as
     * they are. Every other record is looked up by objId, and if its row still exists it is
     * converted with ValuesUpdateModel.createWithRow and tagged with the record's content type. A
     * record whose row is gone adds nothing and is absent from the sent lists, so saveSyncData
     * leaves it in place. Returns null on failure.
     */
    public SyncOutModel getOutgoingData() {

        SyncOutModel result = new SyncOutModel();

        Realm realm = source();
        try {
            realm.beginTransaction();
            // The version stored by the last successful save goes out with the payload.
            result.setVersion(AppData.share().getSyncVersion());

            DataSyncInModel dataSync = new DataSyncInModel();

            RealmResults<ChangeRecordModel> deleteChanges = realm.where(ChangeRecordModel.class).equalTo("actionType", RecordActionType.DELETE).findAll();

            if (deleteChanges.size() > 0) {
                for (ChangeRecordModel curRemove :
                        deleteChanges) {
                    dataSync.getDeleteList().add(curRemove);
                }
            }

            RealmResults<ChangeRecordModel> changeList = realm.where(ChangeRecordModel.class).notEqualTo("actionType", RecordActionType.DELETE).findAll();

            if (changeList.size() > 0) {
                for (ChangeRecordModel curChange :
                        changeList) {
                    // Logs every stored row with this id under the tags TEST0, TEST1 and so on;
                    // only the first row is converted and sent.
                    RealmResults<ValuesRowModel> rowList = realm.where(ValuesRowModel.class).equalTo("objId", curChange.getObjId()).findAll();
                    int counter = 0;
                    for (ValuesRowModel curRow :
                            rowList) {
                        Log.e("TEST" + counter, "$" + curRow.toString());
                        counter++;
                    }

                    ValuesRowModel curRow = realm.where(ValuesRowModel.class).equalTo("objId", curChange.getObjId()).findFirst();

                    if (curRow != null) {
                        ValuesUpdateModel value = ValuesUpdateModel.createWithRow(curRow);
                        value.setContentType(curChange.getContentType());
                        dataSync.getUpdateList().add(value);
                    }
                }
            }

            // Only the data list is filled; the schema and source lists stay as the new
            // SyncOutModel was built.
            result.setDataList(dataSync);

            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_outgoing_data", e.getLocalizedMessage());
            result = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return result;
    }

    /**
     * Applies a server sync response in this order: node deletes, then node updates, then value
     * deletes and updates, then source deletes and updates. The change records of what was sent
     * (sentData) are cleared at the end; one made while the request was out stays for the next
     * sync. A null schema, data or source list throws inside the transaction and goes to onError.
     */
    public RealmAsyncTask saveSyncData(final SyncOutModel incomingData, final SyncOutModel sentData, final IResultDelegate handler) {
        Realm caller = Realm.getDefaultInstance();
        try{
        return caller.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                //Remove Node.
                for (ChangeRecordModel curTask : incomingData.getSchemaList().getDeleteList()) {
                    // Node deletes run before node updates, so an id that a reply both deletes and
                    // updates ends up present.
                    NodeModel removeTask = realm.where(NodeModel.class).equalTo("objId", curTask.getObjId()).findFirst();
                    if (removeTask != null) {
                        RealmUtils.deleteCascade(removeTask);
                    }
                }

                TreeMap<String, Integer> nodeIDs = new TreeMap<>();
                TreeMap<String, Integer> nodeTypes = new TreeMap<>();

                for (NodeModel curNode : incomingData.getSchemaList().getUpdateList()) {
                    RealmResults<NodeModel> duplications = realm.where(NodeModel.class).equalTo("objId", curNode.getObjId()).findAll();
                    if (duplications.size() > 0) { //delete existed entries.
                        RealmUtils.deleteCascade(duplications.first());
                    }

                    // Unlike saveServerData, a failed insert here is only logged, not reported to
                    // Analytics.
                    try {
                        realm.insert(curNode);
                    } catch (Exception e) {
                        Log.e("Error", "Exception: " + e.getMessage());
                    }
                    if (curNode.getNodeType() == null || curNode.getNodeType().length() < 2) {
                        Log.e("INFO", "NODE TYPE: NAME = '" + curNode.getName() + "'    ID = " + curNode.getObjId());
                    }
                    checkDuplication(nodeTypes, curNode.getNodeType());
                    checkDuplication(nodeIDs, curNode.getObjId());
                }

                for (Map.Entry<String, Integer> curEntry :
                        nodeTypes.entrySet()) {
                    Log.e("INFO", "TYPE: ID = '" + curEntry.getKey() + "'    COUNT = " + curEntry.getValue());
                }
                printDuplication(nodeIDs);

                //Remove Value.
                for (ChangeRecordModel curRow : incomingData.getDataList().getDeleteList()) {
                    ValuesRowModel removeTask = realm.where(ValuesRowModel.class).equalTo("objId", curRow.getObjId()).findFirst();
                    if (removeTask != null) {
                        RealmUtils.deleteCascade(removeTask);
                    }
                }

                TreeMap<String, Integer> valueIDs = new TreeMap<>();
                for (ValuesUpdateModel curRow : incomingData.getDataList().getUpdateList()) {
                    RealmResults<ValuesRowModel> duplications = realm.where(ValuesRowModel.class).equalTo("objId", curRow.getObjId()).findAll();
                    if (duplications.size() > 0) { //delete existed entries.
                        RealmUtils.deleteCascade(duplications.first());
                    }

                    try {
                        // Update models are turned back into stored rows before insert.
                        ValuesRowModel value = ValuesRowModel.createWithUpdateModel(curRow);
                        realm.insert(value);
                    } catch (Exception e) {
                        Log.e("Error", "Exception: " + e.getMessage());
                    }
                    checkDuplication(valueIDs, curRow.getObjId());
                }
                printDuplication(valueIDs);

                //Remove Source.
                for (ChangeRecordModel curSource : incomingData.getSourceList().getDeleteList()) {
                    DataListModel removeTask = realm.where(DataListModel.class).equalTo("objId", curSource.getObjId()).findFirst();
                    if (removeTask != null) {
                        RealmUtils.deleteCascade(removeTask);
                    }
                }

                TreeMap<String, Integer> sourceIDs = new TreeMap<>();
                for (DataListModel curSource : incomingData.getSourceList().getUpdateList()) {
                    RealmResults<DataListModel> duplications = realm.where(DataListModel.class).equalTo("objId", curSource.getObjId()).findAll();
                    if (duplications.size() > 0) { //delete existed entries.
                        RealmUtils.deleteCascade(duplications.first());
                    }

                    try {
                        realm.insert(curSource);
                    } catch (Exception e) {
                        Log.e("Error", "Exception: " + e.getMessage());
                    }

                    checkDuplication(sourceIDs, curSource.getObjId());
                }
                printDuplication(sourceIDs);

                //Clean change buffer of the records that went out.
                for (ChangeRecordModel curSent : sentData.getDataList().getDeleteList()) {
                    // Deletes every change record with a sent id, of either kind. A record added
                    // for that same id after the upload began is therefore removed too; only
                    // records for ids absent from sentData survive.
                    realm.where(ChangeRecordModel.class).equalTo("objId", curSent.getObjId()).findAll().deleteAllFromRealm();
                }
                for (ValuesUpdateModel curSent : sentData.getDataList().getUpdateList()) {
                    realm.where(ChangeRecordModel.class).equalTo("objId", curSent.getObjId()).findAll().deleteAllFromRealm();
                }

                // As in saveServerData, these AppData writes come last in execute and are skipped
                // if anything above throws.
                AppData.share().setSyncDate(new DateTime());
                AppData.share().setSyncVersion(incomingData.getVersion());
                AppData.share().setNewUpdateDate(DateTime.now().plusHours(24));
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d("TEST", "#### TRANS SUCCESS");
                if (handler != null) {
                    handler.resultAction(0, null, null);
                }

                // Links come from the reply's schema and data update lists, not from sentData.
                List<String> valsList = getDownloadableValues(incomingData);
                List<Uri> uriList = getDownloadLinks(valsList);

                EventBus.getDefault().post(new AppEvents.DataSyncSuccess(uriList));
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable e) {
                Analytics.logError("save_sync_data", e.getLocalizedMessage());
                Log.d("TEST", "#### TRANS FAIL");
                if (handler != null) {
                    handler.resultAction(-1, e.getLocalizedMessage(), null);
                }

                EventBus.getDefault().post(new AppEvents.ServerError());
            }
        });
        }catch (Exception e){
            // A failure to start the transaction returns null without calling the handler.
            Analytics.logError("save_sync_data", e.getLocalizedMessage());
            return null;
        } finally {
            caller.close();
        }
    }

    /**
     * Returns rows that match parent, day index and order exactly, newest first. Unlike
     * getValueByDate, the order is compared whole, not tested as a substring.
     */
    public RealmResults<ValuesRowModel> getTasksForDay(String parentId, String dateIndex, String virtualOrder) {
        RealmResults<ValuesRowModel> results = null;
        Realm realm = source();
        try {
            realm.beginTransaction();
            results = realm.where(ValuesRowModel.class)
                    .equalTo("parentId", parentId)
                    .equalTo("virtualIndex", dateIndex)
                    .equalTo("virtualOrder", virtualOrder)
                    .findAll().sort("timestamp", Sort.DESCENDING);

            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_tasks_for_day", e.getLocalizedMessage());
            results = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return results;
    }

    public RealmResults<ValuesRowModel> getDiaryForDay(String parentId, DateTime dateIndex) {
        RealmResults<ValuesRowModel> results = null;
        Realm realm = source();
        try {
            realm.beginTransaction();

            // The day is printed as yyyy/MM/dd to match the stored virtualIndex strings, so every
            // row of the parent for that calendar day is returned newest first, whatever its
            // order.
            DateTimeFormatter splitter = DateTimeFormat.forPattern("yyyy/MM/dd");

            results = realm.where(ValuesRowModel.class)
                    .equalTo("parentId", parentId)
                    .equalTo("virtualIndex", splitter.print(dateIndex))
                    .findAll().sort("timestamp", Sort.DESCENDING);

            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_diary_for_day", e.getLocalizedMessage());
            results = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return results;
    }

    /**
     * Returns the attachment with the id, or null.
     */
    public FileAttachedModel getFileById(String id) {
        FileAttachedModel result = null;

        Realm realm = source();
        try {
            realm.beginTransaction();
            result = realm.where(FileAttachedModel.class).equalTo("objId", id).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_file_by_id", e.getLocalizedMessage());
            result = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return result;
    }

    /**
     * Returns any one attachment, or null when none is stored.
     */
    public FileAttachedModel getFirstFile() {
        FileAttachedModel result = null;

        Realm realm = source();
        try {
            realm.beginTransaction();
            result = realm.where(FileAttachedModel.class).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_first_file", e.getLocalizedMessage());
            result = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return result;
    }

    /**
     * Keeps at most one attachment per parent and value index: a stored match is deleted, then the
     * given object is copied in and the managed copy is returned. Returns null if the query or the
     * copy fails.
     */
    public FileAttachedModel updateFileRecord(FileAttachedModel fileRow) {
        FileAttachedModel result = null;

        Realm realm = source();
        try {
            realm.beginTransaction();

            FileAttachedModel fileExists = realm.where(FileAttachedModel.class)
                    .equalTo("parentId", fileRow.getParentId())
                    .equalTo("valueIndex", fileRow.getValueIndex())
                    .findFirst();

            if (fileExists != null) {
                fileExists.deleteFromRealm();
            }

            result = realm.copyToRealm(fileRow);

            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("update_file_record", e.getLocalizedMessage());
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return result;
    }

    /**
     * Deletes the first attachment with the model's parent, whatever its value index. Returns 0 in
     * every case.
     */
    public int deleteFileRecord(FileAttachedModel fileModel) {
        Realm realm = source();
        try {
            realm.beginTransaction();
            FileAttachedModel fileExists = realm.where(FileAttachedModel.class)
                    .equalTo("parentId", fileModel.getParentId())
                    .findFirst();

            if (fileExists != null) {
                fileExists.deleteFromRealm();
            }

            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("delete_file_record", e.getLocalizedMessage());
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return 0;
    }

    /**
     * Collects rows for seven consecutive days starting at dateIndex, so a start day D covers D
     * through D+6. Days come in ascending order and, within each day, newest timestamp first. On
     * failure it returns an empty list rather than null, dropping any rows gathered before the
     * error.
     */
    public ArrayList<ValuesRowModel> getTimesheetsFromDay(String parentId, String virtualOrder, DateTime dateIndex) {
        ArrayList<ValuesRowModel> results = new ArrayList<>();

        Realm realm = source();
        try {
            realm.beginTransaction();

            int peorodLength = 7;
            for (int i = 0; i < peorodLength; i++) {
                DateTimeFormatter splitter = DateTimeFormat.forPattern("yyyy/MM/dd");

                RealmResults<ValuesRowModel> singleResult = realm.where(ValuesRowModel.class)
                        .equalTo("parentId", parentId)
                        .equalTo("virtualOrder", virtualOrder)
                        .equalTo("virtualIndex", splitter.print(dateIndex))
                        .findAll().sort("timestamp", Sort.DESCENDING);

                if (singleResult.size() > 0) {
                    for (ValuesRowModel curRow : singleResult) {
                        results.add(curRow);
                    }
                }

                // DateTime is immutable, so plusDays yields a new value in the local variable and
                // the caller's object is left unchanged.
                dateIndex = dateIndex.plusDays(1);
            }

            realm.commitTransaction();

        } catch (Exception e) {
            Analytics.logError("get_time_sheets_from_day", e.getLocalizedMessage());
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            results = new ArrayList<>();
        }

        return results;
    }

    /**
     * Deletes every object of every model in the current Realm file. Returns true on success and
     * false if any step throws.
     */
    public boolean clear() {
        Realm realm = source();
        try {
            realm.beginTransaction();
            realm.deleteAll();
            realm.commitTransaction();

        } catch (Exception e) {
            Analytics.logError("clear", e.getLocalizedMessage());
            return false;
        }

        return true;
    }

    /**
     * Returns every row under the parent, newest timestamp first, or null on failure.
     */
    public RealmResults<ValuesRowModel> getNotices(String parentId) {
        RealmResults<ValuesRowModel> results = null;
        Realm realm = source();
        try {
            realm.beginTransaction();
            results = realm.where(ValuesRowModel.class)
                    .equalTo("parentId", parentId)
                    .findAll().sort("timestamp", Sort.DESCENDING);

            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_notices", e.getLocalizedMessage());
            results = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return results;
    }

    public ValuesRowModel getTimesheetRecord(String parentId, String virtualOrder, String virtualIndex) {
        ValuesRowModel result = null;
        Realm realm = source();
        try {
            realm.beginTransaction();
            RealmResults<ValuesRowModel> searchRes = realm.where(ValuesRowModel.class)
                    .equalTo("parentId", parentId)
                    .equalTo("virtualOrder", virtualOrder)
                    .equalTo("virtualIndex", virtualIndex)
                    .findAll().sort("timestamp", Sort.DESCENDING);

            // The loop keeps the last row of a newest-first list, so the oldest matching row is
            // returned; timestamps 300, 200, 100 give the row with 100. The result is null when
            // nothing matches.
            if (searchRes.size() > 0) {
                for (ValuesRowModel row : searchRes) {
                    result = row;
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            Analytics.logError("get_time_sheet_record", e.getLocalizedMessage());
            result = null;
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return result;
    }
}
