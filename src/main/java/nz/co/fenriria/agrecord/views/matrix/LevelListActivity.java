/*
 * Lists the child nodes of one node, with the node's name as the title and a placeholder when
 * there are no children. The node id comes from the launching intent, or from saved state after
 * recreation. That id drives the DataSource lookups in onCreate, and the adapter is attached in
 * onStart.
 */
package nz.co.fenriria.agrecord.views.matrix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;

public class LevelListActivity extends BaseActivity {
    private static final String ARG_NODE = "NODE_ID";

    TextView            nodeTitle;
    FrameLayout         emptyListHolder;
    RecyclerView        levelList;
    ImageView           homeButton;
    String              nodeId;
    NodeModel           curNode;
    RealmResults<NodeModel>  levelData;
    LevelsAdapter       listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_list);

        homeButton = (ImageView)findViewById(R.id.activityHomeAction);
        // The null check lets this activity run with a layout that has no home view; the home
        // intent is started from whichever activity AppData reports as on top.
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity activeActivity = AppData.share().getTopActivity();
                    if (activeActivity != null) {
                        Intent home = IntentFactory.getHome(false);
                        if (home != null)
                            activeActivity.startActivity(home);
                    }
                }
            });
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        levelList = (RecyclerView)findViewById(R.id.levelListList);
        levelList.setLayoutManager(mLayoutManager);

        nodeTitle = (TextView)findViewById(R.id.nodesListTitle);
        emptyListHolder = (FrameLayout)findViewById(R.id.categoryEmptyHolder);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nodeId = extras.getString(IntentFactory.NODE_ID);
        }

        // Saved state is read after the extras, so a restored id overrides the one from the
        // intent.
        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString(ARG_NODE);
        }

        if (nodeId != null) {
            curNode = DataSource.share().getNodeById(nodeId);
            if (curNode != null) {
                nodeTitle.setText(curNode.getName());
            }

            // getChilds is called even when the node itself is not found, so children can still be
            // listed with no title set.
            levelData = DataSource.share().getChilds(nodeId);
            if (levelData.size() > 0)
                emptyListHolder.setVisibility(View.GONE);
            else
                emptyListHolder.setVisibility(View.VISIBLE);
        }
        else {
            // Without an id nothing is queried, levelData stays null and onStart attaches no
            // adapter.
            emptyListHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARG_NODE, nodeId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new LevelsAdapter is built each time the activity starts; with no children no adapter
        // is set at all and only the placeholder shows.
        if (levelData != null && levelData.size() > 0) {
            listAdapter = new LevelsAdapter(levelData, AgRecordApplication.getAppContext());
            levelList.setAdapter(listAdapter);
        }
    }
}
