/*
 * Shows a node's planner as two swipeable week pages with tabs. onCreate reads the node id from
 * the launching intent, lets saved instance state replace it, and loads the node to set the title.
 * It then hands the id to SectionPageAdapter, which builds one week fragment per page. The
 * activity listens on the default EventBus between onStart and onStop, and each of the three sync
 * outcome events hides the loading overlay on the main thread. onSaveInstanceState writes the node
 * id back so a recreated activity shows the same node.
 */
package nz.co.fenriria.agrecord.views.planner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.AppEvents;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.NodeModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlannerActivity extends BaseActivity {

    private SectionPageAdapter sectionPageAdapter;

    /**
     * Bundle key for the node id across recreation; the intent extra uses IntentFactory's key
     * instead.
     */
    private static final String ARG_NODE = "NODE_ID";

    private ViewPager viewPager;

    ImageView homeButton;
    TextView titleText;

    NodeModel curNode;

    String nodeId;

    final Handler delayHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner);

        // floating home action
        homeButton = (ImageView) findViewById(R.id.activityHomeAction);
        if (homeButton != null) {
            // Starts home from the activity AppData reports on top, and does nothing when there is
            // no such activity or no intent is built.
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity curActivity = AppData.share().getTopActivity();
                    if (curActivity != null) {
                        Intent homeEntry = IntentFactory.getHome(false);
                        if (homeEntry != null)
                            curActivity.startActivity(homeEntry);
                    }
                }
            });
        }

        titleText = (TextView) findViewById(R.id.activityTitle);

        // receive intent data
        Bundle curData = getIntent().getExtras();
        if (curData != null) {
            nodeId = curData.getString(IntentFactory.NODE_ID);
        }

        // restore instance data
        if (savedInstanceState != null) {
            // This runs after the intent extras are read, so the saved value replaces the
            // intent's, even when the saved value is null.
            nodeId = savedInstanceState.getString(ARG_NODE);
        }

        // With no node id the title keeps its layout text, but the pager is still built and
        // receives a null id.
        if (nodeId != null) {
            curNode = DataSource.share().getNodeById(nodeId);
            if (curNode != null)
                titleText.setText(curNode.getName());
        }

        sectionPageAdapter = new SectionPageAdapter(getFragmentManager(), nodeId);

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.page_container);
        viewPager.setAdapter(sectionPageAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events reach the activity only
        // while it is started; the register call needs at least one Subscribe method, and the
        // three onEvent methods provide them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Events
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.DataSyncSuccess event) {
        hideLoadingOverlay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ServerError event) {
        hideLoadingOverlay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ConnectionError event) {
        hideLoadingOverlay();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // store current node id
        outState.putString(ARG_NODE, nodeId);
        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }


}
