/*
 * Exercises the table screens of a data node: the MatrixActivity row list, the read-only
 * ValuesViewActivity, the ValuesEditActivity editor and the image and file viewers, over data that
 * signInAndPull loads from the test server. Tests put rows into DataSource directly or through the
 * editor, start screens from IntentFactory intents and read list holders by position. In the row
 * list, position 0 opens the editor for a new row; the values screen puts a header at 0, so column
 * i shows at i + 1, while the editor shows column i at i. Saved edits join the outgoing update
 * list, and attached files wait until a sync uploads them.
 */
package nz.co.fenriria.agrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.models.ValuesRowModel;
import nz.co.fenriria.agrecord.views.home.HomeActivity;
import nz.co.fenriria.agrecord.views.matrix.ImageViewActivity;
import nz.co.fenriria.agrecord.views.matrix.MatrixActivity;
import nz.co.fenriria.agrecord.views.matrix.MatrixViewHolder;
import nz.co.fenriria.agrecord.views.matrix.ValuesEditActivity;
import nz.co.fenriria.agrecord.views.matrix.ValuesViewActivity;
import nz.co.fenriria.agrecord.views.matrix.ViewFileActivity;
import nz.co.fenriria.agrecord.views.timesheet.TimesheetEditHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MatrixTest extends AppTestBase {

    /**
     * Opens the table screen for a node looked up by id in the pulled data.
     */
    private static MatrixActivity matrix(String nodeId) {
        return start(MatrixActivity.class, IntentFactory.getViewNode(DataSource.share().getNodeById(nodeId)));
    }

    /**
     * Reads the title text of the list row at the given position through its MatrixViewHolder.
     */
    private static String title(MatrixActivity matrix, int position) {
        return ((MatrixViewHolder) holder(matrix, R.id.verticalList, position)).titleText.getText().toString();
    }

    /**
     * Creates a row sized to the node's column count and writes the values into its columns in
     * order, so the first value is the column the list uses as the row title. The caller must pass
     * no more values than the node has columns.
     */
    private static void saveRow(String nodeId, long timestamp, String... values) {
        ValuesRowModel row = ValuesRowModel.createWithCount(DataSource.share().getNodeById(nodeId).getColumns());
        row.setParentId(nodeId);
        row.setTimestamp(timestamp);
        for (int i = 0; i < values.length; i++) row.getValues().get(i).setValue(values[i]);
        DataSource.share().saveValues(row);
    }

    /** An app that can open what this intent views. */
    private static void addViewer(Activity activity, Intent intent) {
        // The resolve entry names a made-up package and activity; the shadow package manager then
        // reports that something can handle this exact intent, which ViewFileActivity needs before
        // it forwards a file instead of showing its error.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "org.example.pdf";
        viewer.activityInfo.name = "PdfViewer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, viewer);
    }

    /** Picasso hands its result on after a delay, so the clock moves on while waiting. */
    private static void waitForPicture(ImageView view) {
        waitFor(() -> {
            // Each check idles the main looper for 200 ms, so the delayed delivery gets a chance
            // to run; the wait ends once the view has a drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return view.getDrawable() != null;
        });
    }

    @Test
    public void rowsByDateTitleOrNewestFirst() {
        // The pulled stock rows dated 12/03/2025 and 05/03/2025 sit between the two rows saved
        // below.
        signInAndPull();
        // One saved row carries a date later than the pulled ones; the other has no value in its
        // title column.
        saveRow("stock", 1, "01/01/2026", "Rams");
        saveRow("stock", 2, null, "Hoggets");
        MatrixActivity stock = matrix("stock");
        assertEquals("Stock Records", ((TextView) stock.findViewById(R.id.activityTitle)).getText().toString());
        // After the add row at 0, dated rows come newest date first, and the undated row falls to
        // the end with the not-set text.
        assertEquals("01/01/2026", title(stock, 1));
        assertEquals("12/03/2025", title(stock, 2));
        assertEquals("05/03/2025", title(stock, 3));
        assertEquals(stock.getString(R.string.matrix_item_not_set), title(stock, 4));
        // The second column is shown as a subtitle prefixed with its column name, here for the
        // pulled row at position 2.
        assertEquals("Mob: Lambs", ((MatrixViewHolder) holder(stock, R.id.verticalList, 2)).subTitleText1.getText().toString());

        MatrixActivity fencing = matrix("fencing");
        // A table with no rows shows the empty holder.
        assertEquals(View.VISIBLE, fencing.findViewById(R.id.levelEmptyHolder).getVisibility());
        // These titles are not dates, so the order follows the timestamps, newest first:
        // 1800000000 comes before 1700000000. The newer row's title is a single space, which is
        // shown as not set.
        saveRow("fencing", 1700000000L, "Old boundary");
        saveRow("fencing", 1800000000L, " ");
        // The screen is started again so that its list is built from the newly saved rows.
        fencing = matrix("fencing");
        assertEquals(fencing.getString(R.string.matrix_item_not_set), title(fencing, 1));
        assertEquals("Old boundary", title(fencing, 2));
        assertEquals(View.GONE, fencing.findViewById(R.id.levelEmptyHolder).getVisibility());
    }

    @Test
    public void rowOpensItsValuesInColumnOrder() {
        signInAndPull();
        MatrixActivity stock = matrix("stock");
        // Position 1 is the first stock row, which opens read-only in the values screen.
        clickRow(stock, R.id.verticalList, 1);
        Intent open = shadowOf(stock).getNextStartedActivity();
        assertEquals(ValuesViewActivity.class.getName(), open.getComponent().getClassName());
        ValuesViewActivity values = start(ValuesViewActivity.class, open);

        RecyclerView list = values.findViewById(R.id.verticalList);
        // Six items: the header at 0 and one item per column at positions 1 to 5.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Stock Records", ((TextView) holder(values, R.id.verticalList, 0).itemView.findViewById(R.id.valuesHeaderTitle)).getText().toString());
        View mob = holder(values, R.id.verticalList, 2).itemView;
        assertEquals("Mob", ((TextView) mob.findViewById(R.id.valuesViewTitle)).getText().toString());
        assertEquals("Lambs", ((TextView) mob.findViewById(R.id.valuesViewValue)).getText().toString());
        // A text column keeps its file button hidden.
        assertEquals(View.GONE, mob.findViewById(R.id.view_file_iv).getVisibility());
    }

    @Test
    public void addRowThroughEditorGoesOutOnNextSync() {
        signInAndPull();
        MatrixActivity stock = matrix("stock");
        // Position 0 is the add row, so the editor gets no value id and creates a new row.
        clickRow(stock, R.id.verticalList, 0);
        Intent add = shadowOf(stock).getNextStartedActivity();
        assertNull(add.getStringExtra(IntentFactory.VALUE_ID));
        ValuesEditActivity editor = start(ValuesEditActivity.class, add);

        TimesheetEditHolder date = (TimesheetEditHolder) holder(editor, R.id.verticalList, 0);
        // Tapping the date cell opens a dialog with a date picker; DatePicker months start at 0,
        // so month 0 with day 20 shows as 20/01/2026.
        date.itemView.findViewById(R.id.valuesClickFrame).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.selectDate)).updateDate(2026, 0, 20);
        picker.findViewById(R.id.selectButton).performClick();
        assertEquals("20/01/2026", date.displayText.getText().toString());
        ((TimesheetEditHolder) holder(editor, R.id.verticalList, 1)).valueText.setText("Weaners");
        ((TimesheetEditHolder) holder(editor, R.id.verticalList, 2)).valueText.setText("48");
        // Saving finishes the editor and queues exactly one outgoing update, whose object id is
        // the new row.
        editor.findViewById(R.id.activitySaveAction).performClick();
        assertTrue(editor.isFinishing());

        java.util.List<nz.co.fenriria.agrecord.models.ValuesUpdateModel> outgoing = DataSource.share().getOutgoingData().getDataList().getUpdateList();
        assertEquals(1, outgoing.size());
        ValuesRowModel added = DataSource.share().getValueById(outgoing.get(0).getObjId());
        assertEquals("Weaners", added.getValues().get(1).getValue());
        assertEquals("48", added.getValues().get(2).getValue());
        // Reopening the list puts the new row first, since its date is the newest.
        assertEquals("20/01/2026", title(matrix("stock"), 1));
    }

    /** Taps a file or image cell and answers the system picker with a file. */
    private static void pick(ValuesEditActivity editor, int position, String type, File file) {
        // The picker is started for a result; the test checks its action and MIME type, then hands
        // back a file Uri as if the user had chosen it.
        holder(editor, R.id.verticalList, position).itemView.findViewById(R.id.valuesClickFrame).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(type, picker.getType());
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void attachedFilesUploadOnNextSync() throws Exception {
        signInAndPull();
        // Two files with known bytes are created, so their uploaded copies can later be compared
        // byte for byte.
        File folder = Files.createTempDirectory("picked").toFile();
        File photo = new File(folder, "ewes.jpg");
        File report = new File(folder, "scan.pdf");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Files.write(report.toPath(), "Scanning results".getBytes());
        ValuesEditActivity editor = start(ValuesEditActivity.class,
                IntentFactory.getEditValue(null, DataSource.share().getNodeById("stock")));
        pick(editor, 3, "image/*", photo);
        pick(editor, 4, "*/*", report);
        editor.findViewById(R.id.activitySaveAction).performClick();

        // The new row's id is read from the parent of the first pending file.
        String rowId = DataSource.share().getFirstFile().getParentId();
        ValuesViewActivity values = start(ValuesViewActivity.class, IntentFactory.getViewValue(DataSource.share().getValueById(rowId)));
        // In the values screen the same columns sit at positions 4 and 5, and the image view is
        // shown for the picked photo.
        assertEquals(View.VISIBLE, holder(values, R.id.verticalList, 4).itemView.findViewById(R.id.valuesViewImage).getVisibility());
        holder(values, R.id.verticalList, 5).itemView.findViewById(R.id.view_file_iv).performClick();
        Intent file = shadowOf(values).getNextStartedActivity();
        // Before a sync the file column holds a local path, which ViewFileActivity must turn into
        // a FileProvider content Uri with the ".fileprovider" authority. The viewer is registered
        // before ViewFileActivity starts, because the package manager is asked for a handler at
        // start.
        Uri attached = FileProvider.getUriForFile(values, ".fileprovider", new File(DataSource.share().getValueById(rowId).getValues().get(4).getValue()));
        addViewer(values, new Intent(Intent.ACTION_VIEW, attached));
        assertEquals(attached, shadowOf(start(ViewFileActivity.class, file)).getNextStartedActivity().getData());

        // A sync from the home sheet menu uploads the queued files; the test waits until no file
        // remains pending and home is unlocked.
        HomeActivity home = start(HomeActivity.class, IntentFactory.getHome(false));
        HomeTest.sheetButton(home, R.string.home_menu_sync);
        waitFor(() -> DataSource.share().getFirstFile() == null);
        waitFor(home::isUnlocked);
        File[] picked = {photo, report};
        for (int i = 0; i < picked.length; i++) {
            // After upload, each column holds a server address under files/. Because "files/" is 6
            // characters, cutting the base URL length plus 6 leaves the name under which the test
            // server stored the bytes.
            String path = DataSource.share().getValueById(rowId).getValues().get(3 + i).getValue();
            assertTrue(path, path.startsWith(server.baseUrl() + "files/"));
            assertArrayEquals(Files.readAllBytes(picked[i].toPath()), server.storedFile(path.substring(server.baseUrl().length() + 6)));
        }
    }

    @Test
    public void editRowFromItsValues() {
        signInAndPull();
        // The values screen's save action opens the editor for this row, passing its id as
        // VALUE_ID.
        ValuesViewActivity values = start(ValuesViewActivity.class, IntentFactory.getViewValue(DataSource.share().getValueById("stock-2")));
        values.findViewById(R.id.activitySaveAction).performClick();
        Intent edit = shadowOf(values).getNextStartedActivity();
        assertEquals("stock-2", edit.getStringExtra(IntentFactory.VALUE_ID));
        ValuesEditActivity editor = start(ValuesEditActivity.class, edit);
        ((TimesheetEditHolder) holder(editor, R.id.verticalList, 1)).valueText.setText("Hoggets");
        editor.findViewById(R.id.activitySaveAction).performClick();

        // Only the edited column changes, the date column keeps its pulled value, and a single
        // outgoing update is queued.
        assertEquals("Hoggets", DataSource.share().getValueById("stock-2").getValues().get(1).getValue());
        assertEquals("12/03/2025", DataSource.share().getValueById("stock-2").getValues().get(0).getValue());
        assertEquals(1, DataSource.share().getOutgoingData().getDataList().getUpdateList().size());
    }

    @Test
    public void imageAndFileColumnsOpenTheirFiles() throws Exception {
        signInAndPull();
        File photo = new File(Files.createTempDirectory("photos").toFile(), "ewes.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // A raw copy of the pulled row with this id is changed and saved, so that column 3 points
        // at a local photo path.
        ValuesRowModel row = DataSource.share().getValueById("8e3528c4-12e6-42f7-bed2-c66ddf5c0609").getRawCopy();
        row.getValues().get(3).setValue(photo.getPath());
        DataSource.share().saveValues(row);
        ValuesViewActivity values = start(ValuesViewActivity.class, IntentFactory.getViewValue(row));

        View image = holder(values, R.id.verticalList, 4).itemView;
        assertEquals(View.VISIBLE, image.findViewById(R.id.valuesViewImage).getVisibility());
        // Tapping the image opens ImageViewActivity with the path as DATA_ID, and that screen must
        // load a drawable from the local file.
        image.findViewById(R.id.valuesViewImage).performClick();
        Intent view = shadowOf(values).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(photo.getPath(), view.getStringExtra(IntentFactory.DATA_ID));
        ImageView local = start(ImageViewActivity.class, view).findViewById(R.id.imageViewImage);
        waitForPicture(local);

        View report = holder(values, R.id.verticalList, 5).itemView;
        assertEquals(View.GONE, report.findViewById(R.id.valuesViewImage).getVisibility());
        report.findViewById(R.id.view_file_iv).performClick();
        Intent file = shadowOf(values).getNextStartedActivity();
        assertEquals(ViewFileActivity.class.getName(), file.getComponent().getClassName());

        // With no app registered for the file, ViewFileActivity toasts the error text and
        // finishes.
        ViewFileActivity noViewer = start(ViewFileActivity.class, file);
        assertEquals(noViewer.getString(R.string.error_view_file), ShadowToast.getTextOfLatestToast());
        assertTrue(noViewer.isFinishing());

        // The test expects this row's file column to hold the server address of safety-plan.pdf;
        // once a viewer is registered for that exact intent, a second start forwards the same Uri.
        Intent pdf = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(server.baseUrl() + "files/safety-plan.pdf"));
        addViewer(values, pdf);
        ViewFileActivity withViewer = start(ViewFileActivity.class, file);
        assertEquals(pdf.getData(), shadowOf(withViewer).getNextStartedActivity().getData());
    }

    @Test
    public void syncedImageOpensFullScreen() {
        signInAndPull();
        // Setting column 3 to a server file address checks that the full-screen view also loads
        // remote images.
        ValuesRowModel row = DataSource.share().getValueById("stock-2").getRawCopy();
        row.getValues().get(3).setValue(server.baseUrl() + "files/yard-map.jpg");
        DataSource.share().saveValues(row);
        ValuesViewActivity values = start(ValuesViewActivity.class, IntentFactory.getViewValue(row));
        holder(values, R.id.verticalList, 4).itemView.findViewById(R.id.valuesViewImage).performClick();
        ImageView full = start(ImageViewActivity.class, shadowOf(values).getNextStartedActivity()).findViewById(R.id.imageViewImage);
        waitForPicture(full);
    }
}
