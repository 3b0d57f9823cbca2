/*
 * Lists the notices of one node. They are read from DataSource using the node id from the intent,
 * or the id restored after recreation. onCreate only fetches the results. onStart builds a new
 * adapter each time the activity becomes visible and sets the empty-list holder from the result
 * count. With no node id no data is loaded and the empty holder is shown. The home button starts
 * the intent from IntentFactory.getHome(false) on the top activity.
 */
package nz.co.fenriria.agrecord.views.notices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

public class NoticesActivity extends BaseActivity {

    ImageView homeButton;

    // Parameters
    private static final String ARG_NODE = "NODE_ID";
    String nodeId;

    // Layout controls
    RecyclerView levelList;
    NoticesAdapter listAdapter;
    TextView nodeTitle;

    // Internal State
    NodeModel curNode;
    RealmResults<ValuesRowModel> levelData;

    // Controls
    FrameLayout emptyListHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the task list layout, so the title, list and empty holder ids come from it.
        setContentView(R.layout.activity_tasks_list);

        // Connect controls, setup actions
        homeButton = findViewById(R.id.activityHomeAction);
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BaseActivity currentActivity = AppData.share().getTopActivity();
                    if (currentActivity != null) {
                        Intent transitionIntent = IntentFactory.getHome(false);
                        if (transitionIntent != null) {
                            currentActivity.startActivity(transitionIntent);
                        }
                    }
                }
            });
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        levelList = findViewById(R.id.verticalList);
        if (levelList != null) {
            levelList.setLayoutManager(layoutManager);
        }

        // Get layout controls
        nodeTitle = findViewById(R.id.activityTitle);
        emptyListHolder = findViewById(R.id.levelEmptyHolder);

        // Get Parameters
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read parameters
            nodeId = bundle.getString(IntentFactory.NODE_ID);
        }
        // Use savedInstanceState to override intent params, as needed.
        if (savedInstanceState != null) {
            // Only the id survives recreation; the node and its notices are fetched again from it
            // below.
            nodeId = savedInstanceState.getString(ARG_NODE);
        }

        // Get section listing
        if (nodeId != null) {
            curNode = DataSource.share().getNodeById(nodeId);
            // The node must exist for this id, because its name is read here without a check.
            nodeTitle.setText(curNode.getName());
            levelData = DataSource.share().getNotices(nodeId);
        } else {
            emptyListHolder.setVisibility(View.VISIBLE);
        }

        // Auto dismiss keyboard when starting this activity
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle state) {
        // Only the id is saved, and onCreate reloads the node and notices from it.
        state.putString(ARG_NODE, nodeId);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Create the adapter
        if (levelData != null) {
            // With zero notices the holder is shown, but the adapter is still set below, so the
            // add row stays available.
            if (levelData.size() > 0) {
                emptyListHolder.setVisibility(View.GONE);
            } else {
                emptyListHolder.setVisibility(View.VISIBLE);
            }
            // A new adapter is built on every start, so the list is rebound each time this screen
            // becomes visible.
            listAdapter = new NoticesAdapter(levelData, curNode, this);
            levelList.setAdapter(listAdapter);
        }
    }
}
