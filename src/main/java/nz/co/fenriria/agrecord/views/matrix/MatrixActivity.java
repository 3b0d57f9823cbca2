/*
 * onCreate works out the node id, letting saved state override the intent extra, and loads the
 * node from DataSource for the title. onStart then queries the node's rows and sets a new adapter.
 * onSaveInstanceState writes the id under ARG_NODE, so a recreated screen reloads the same node. A
 * missing or unknown id leaves curNode null: the title keeps its layout text and only the empty
 * placeholder shows.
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

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import io.realm.RealmResults;

/**
 * Lists the rows of a matrix node through MatrixAdapter, with the add item first.
 */
public class MatrixActivity extends BaseActivity {
    /**
     * The saved-state key. It has no prefix, so it is a different key from IntentFactory.NODE_ID.
     */
    private static final String ARG_NODE = "NODE_ID";

    TextView nodeTitle;
    RecyclerView rowList;
    FrameLayout emptyListHolder;
    String nodeId;
    NodeModel curNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the task-list layout, so the view ids looked up below must exist in
        // activity_tasks_list.
        setContentView(R.layout.activity_tasks_list);

        ImageView homeButton = findViewById(R.id.activityHomeAction);
        homeButton.setOnClickListener(v -> {
            // Home is started from the top activity that AppData tracks; if none is tracked, the
            // tap does nothing.
            BaseActivity topActivity = AppData.share().getTopActivity();
            if (topActivity != null) {
                Intent home = IntentFactory.getHome(false);
                topActivity.startActivity(home);
            }
        });

        nodeTitle = findViewById(R.id.activityTitle);
        emptyListHolder = findViewById(R.id.levelEmptyHolder);
        rowList = findViewById(R.id.verticalList);
        rowList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nodeId = extras.getString(IntentFactory.NODE_ID);
        }
        if (savedInstanceState != null) {
            // A saved id replaces the one from the extras. If null was saved, curNode stays null.
            nodeId = savedInstanceState.getString(ARG_NODE);
        }
        if (nodeId != null) {
            curNode = DataSource.share().getNodeById(nodeId);
        }
        if (curNode != null) {
            nodeTitle.setText(curNode.getName());
        }
    }

    /**
     * The adapter is built on every start, so rows added or edited meanwhile are listed.
     */
    @Override
    public void onStart() {
        super.onStart();

        // rows is null when the node was not found, and is otherwise queried by nodeId.
        RealmResults<ValuesRowModel> rows = curNode == null ? null : DataSource.share().getNodeData(nodeId);
        // The placeholder shows when there is no node or the node has zero rows. With zero rows
        // the adapter is still set.
        emptyListHolder.setVisibility(rows != null && rows.size() > 0 ? View.GONE : View.VISIBLE);
        if (rows != null) {
            rowList.setAdapter(new MatrixAdapter(rows, curNode, null, this));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super, so the id survives recreation and onCreate reads it back.
        outState.putString(ARG_NODE, nodeId);
        super.onSaveInstanceState(outState);
    }
}
