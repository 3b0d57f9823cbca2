/*
 * Lists the planner tasks of one node for one day of a week. onCreate reads the node id, day index
 * and Monday timestamp from the launching intent, or from saved state when it exists, and then
 * queries that day's task rows once. onStart shows or hides the empty placeholder and builds a
 * fresh TasksAdapter over those rows. onSaveInstanceState writes the same three values back, so a
 * recreated screen repeats the same query.
 */
package nz.co.fenriria.agrecord.views.planner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.common.Utils;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import org.joda.time.DateTime;

public class TasksListActivity extends BaseActivity {

    // saved-state keys
    private static final String ARG_NODE = "NODE_ID";
    private static final String ARG_DAY = "DAY_INDEX";
    private static final String ARG_START_DAY = "BASE_DATE";

    // UI
    ImageView homeButton;
    TextView nodeTitle;
    RecyclerView levelList;
    FrameLayout emptyListHolder;
    TasksAdapter listAdapter;

    // Logic related params:
    String nodeId;
    /**
     * Day index kept as a string: it is parsed with Integer.valueOf for the title and passed
     * unparsed to the task query and the adapter.
     */
    String dayIndex;
    /**
     * Start of the week. It is stored and restored as epoch milliseconds and turned into a short
     * date string for the query and the adapter.
     */
    DateTime mondayDate;

    RealmResults<ValuesRowModel> levelData;
    NodeModel curNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tasks_list);
        homeButton = findViewById(R.id.activityHomeAction);
        if (homeButton != null)
        {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity topA = AppData.share().getTopActivity();
                    if (topA != null)
                    {
                        Intent intent = IntentFactory.getHome(false);
                        if (intent != null)
                            topA.startActivity(intent);
                    }
                }
            });
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        levelList = findViewById(R.id.verticalList);
        if (levelList != null) {
            levelList.setLayoutManager(layoutManager);
        }

        nodeTitle = findViewById(R.id.activityTitle);

        emptyListHolder = findViewById(R.id.levelEmptyHolder);

        Bundle params = getIntent().getExtras();
        if (params != null) {
            nodeId = params.getString(IntentFactory.NODE_ID);
            dayIndex = params.getString(IntentFactory.VALUE_ID);
            // Bundle.getLong returns 0 when the extra is absent, so a missing timestamp gives the
            // epoch rather than null.
            mondayDate = new DateTime(params.getLong(IntentFactory.DATA_ID));
        }

        // Saved state is read after the extras and overwrites them, so after recreation the
        // restored values win.
        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString(ARG_NODE);
            dayIndex = savedInstanceState.getString(ARG_DAY);
            mondayDate = new DateTime(savedInstanceState.getLong(ARG_START_DAY));
        }

        if (nodeId != null) {
            curNode = DataSource.share().getNodeById(nodeId);
            nodeTitle.setText(Utils.getPlannerDayByIndex(Integer.valueOf(dayIndex)));
            // The live Realm result is fetched once here and then reused by every onStart.
            levelData = DataSource.share().getTasksForDay(nodeId, Utils.dateToStrShortDate(mondayDate), dayIndex);
        }
        else {
            // With no node id no query runs and levelData stays null, so onStart leaves this
            // placeholder visible.
            emptyListHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outSate)
    {
        outSate.putString(ARG_NODE, nodeId);
        outSate.putString(ARG_DAY, dayIndex);
        outSate.putLong(ARG_START_DAY, mondayDate.getMillis());
        super.onSaveInstanceState(outSate);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter is rebuilt on every start, so returning to the screen rebinds the list. The
        // placeholder is hidden only when the day has at least one task.
        if (levelData != null) {
            if (levelData.size() > 0) {
                emptyListHolder.setVisibility(View.GONE);
            }
            else {
                emptyListHolder.setVisibility(View.VISIBLE);
            }

            listAdapter = new TasksAdapter(levelData, curNode, this, Utils.dateToStrShortDate(mondayDate), dayIndex);
            levelList.setAdapter(listAdapter);
        }
    }
}
