/*
 * Every public method builds its Intent on the application context through create, so a caller can
 * start it from any context. Screens read the node, value, data and index extras under the four
 * prefixed keys. The editors share withRow, which always sets NODE_ID and sets VALUE_ID only for
 * an existing row, so a screen can tell a new row from an edit by the missing VALUE_ID. Methods
 * that take a node or row return null when given null, so callers must check the result before
 * they start it.
 */
package nz.co.fenriria.agrecord.common;

import android.content.Context;
import android.content.Intent;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.BuildConfig;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;
import nz.co.fenriria.agrecord.views.diary.DiaryActivity;
import nz.co.fenriria.agrecord.views.diary.DiaryEditActivity;
import nz.co.fenriria.agrecord.views.home.HomeActivity;
import nz.co.fenriria.agrecord.views.login.LoginActivity;
import nz.co.fenriria.agrecord.views.matrix.ImageViewActivity;
import nz.co.fenriria.agrecord.views.matrix.LevelListActivity;
import nz.co.fenriria.agrecord.views.matrix.MatrixActivity;
import nz.co.fenriria.agrecord.views.matrix.ValuesEditActivity;
import nz.co.fenriria.agrecord.views.matrix.ValuesViewActivity;
import nz.co.fenriria.agrecord.views.notices.NoticeEditActivity;
import nz.co.fenriria.agrecord.views.notices.NoticesActivity;
import nz.co.fenriria.agrecord.views.planner.PlannerActivity;
import nz.co.fenriria.agrecord.views.planner.TaskEditActivity;
import nz.co.fenriria.agrecord.views.planner.TasksListActivity;
import nz.co.fenriria.agrecord.views.timesheet.TimesheetActivity;
import nz.co.fenriria.agrecord.views.timesheet.TimesheetEditActivity;
import nz.co.fenriria.agrecord.views.webview.WebActivity;

import org.joda.time.DateTime;

/**
 * Builds the intents that open each screen, with the extras the screens read.
 */
public class IntentFactory {
    /**
     * Each key is built on BuildConfig.EXTRAS_PREFIX. NODE_ID carries a node's object id; for the
     * task list it carries the planner id instead.
     */
    public static final String NODE_ID = BuildConfig.EXTRAS_PREFIX + "NODE_ID";
    /**
     * Holds the row's object id, except in getViewTasks, where it holds the day index string.
     */
    public static final String VALUE_ID = BuildConfig.EXTRAS_PREFIX + "VALUE_ID";
    /**
     * Its value type depends on the screen: a path string for the image view, a long of
     * milliseconds for the task list and the week text for the task editor. A reader must use the
     * getter that matches its screen.
     */
    public static final String DATA_ID = BuildConfig.EXTRAS_PREFIX + "DATA_ID";
    /**
     * Only getEditTask sets this key, to the day index.
     */
    public static final String INDEX_ID = BuildConfig.EXTRAS_PREFIX + "INDEX_ID";

    /**
     * The target screen class is the only thing that differs between the intents built here.
     */
    private static Intent create(Class<?> screen) {
        Context context = AgRecordApplication.getAppContext();
        return new Intent(context, screen);
    }

    /**
     * Login and Home start a fresh task, so nothing is left behind them.
     */
    public static Intent getLogin() {
        return create(LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * SHOW_LOADING is a plain literal key without the prefix, so HomeActivity must read it under
     * exactly that name.
     */
    public static Intent getHome(boolean showLoading) {
        return create(HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("SHOW_LOADING", showLoading);
    }

    /**
     * The screen follows the node type; any other type is a folder shown as a level list.
     */
    public static Intent getViewNode(NodeModel node) {
        if (node == null) {
            return null;
        }
        Class<?> screen;
        // A missing type becomes the empty string, which matches no case and so falls through to
        // the level list. Lowercasing lets "Matrix" and "MATRIX" both match "matrix".
        String type = node.getNodeType() == null ? "" : node.getNodeType().toLowerCase();
        switch (type) {
            case "matrix":
                screen = MatrixActivity.class;
                break;
            case "diary":
                screen = DiaryActivity.class;
                break;
            case "planner":
                screen = PlannerActivity.class;
                break;
            case "notices":
                screen = NoticesActivity.class;
                break;
            case "timesheet":
                screen = TimesheetActivity.class;
                break;
            case "downloadable-html":
                screen = WebActivity.class;
                break;
            default:
                screen = LevelListActivity.class;
        }
        // Example: the type "Diary" lowercases to "diary", so the intent opens DiaryActivity with
        // NODE_ID set to the node's object id.
        return create(screen).putExtra(NODE_ID, node.getObjId());
    }

    public static Intent getViewValue(ValuesRowModel row) {
        if (row == null) {
            return null;
        }
        // The row's parent id goes as NODE_ID, so the view screen can find the node without being
        // given a NodeModel.
        return create(ValuesViewActivity.class)
                .putExtra(NODE_ID, row.getParentId())
                .putExtra(VALUE_ID, row.getObjId());
    }

    /**
     * Precondition: node must be non-null because getObjId is called on it, and the public callers
     * check this first. A null row simply leaves VALUE_ID unset.
     */
    private static Intent withRow(Class<?> screen, ValuesRowModel row, NodeModel node) {
        Intent intent = create(screen).putExtra(NODE_ID, node.getObjId());
        if (row != null) {
            intent.putExtra(VALUE_ID, row.getObjId());
        }
        return intent;
    }

    /**
     * A null row opens the editor on a new row of the node.
     */
    public static Intent getEditValue(ValuesRowModel row, NodeModel node) {
        return node == null ? null : withRow(ValuesEditActivity.class, row, node);
    }

    public static Intent getViewImage(String imagePath) {
        return create(ImageViewActivity.class).putExtra(DATA_ID, imagePath);
    }

    /**
     * The week goes as its Monday in milliseconds, the day as its index in the week.
     */
    public static Intent getViewTasks(String plannerId, DateTime mondayDate, String dayIndex) {
        // Unlike the editors, there is no null check here: mondayDate must not be null, because
        // getMillis is called on it.
        return create(TasksListActivity.class)
                .putExtra(NODE_ID, plannerId)
                .putExtra(VALUE_ID, dayIndex)
                .putExtra(DATA_ID, mondayDate.getMillis());
    }

    /**
     * weekIndex is the week's text form, kept as the task's virtual index; dayIndex its order.
     */
    public static Intent getEditTask(ValuesRowModel row, NodeModel node, String weekIndex, String dayIndex) {
        // Only a null node gives null. A null row opens the editor on a new task and still carries
        // the week and day extras.
        if (node == null) {
            return null;
        }
        return withRow(TaskEditActivity.class, row, node)
                .putExtra(DATA_ID, weekIndex)
                .putExtra(INDEX_ID, dayIndex);
    }

    public static Intent getEditNotice(ValuesRowModel row, NodeModel node) {
        return node == null ? null : withRow(NoticeEditActivity.class, row, node);
    }

    public static Intent getEditDiary(ValuesRowModel row, NodeModel node) {
        return node == null ? null : withRow(DiaryEditActivity.class, row, node);
    }

    public static Intent getEditTimesheet(ValuesRowModel row, NodeModel node) {
        return node == null ? null : withRow(TimesheetEditActivity.class, row, node);
    }
}
