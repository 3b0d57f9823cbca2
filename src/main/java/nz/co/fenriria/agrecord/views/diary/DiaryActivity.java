/*
 * Shows the diary for one node as a vertical list of day sections. onCreate reads the node id from
 * the launch extras or from saved state and loads the node. onStart rebuilds the list for
 * activeDate, and onSaveInstanceState stores the node id and date so a recreated screen shows the
 * same diary. The sections are built here as DiaryModel objects and handed to DiaryAdapter, which
 * draws them and handles taps.
 */
package nz.co.fenriria.agrecord.views.diary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmResults;

import java.util.ArrayList;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.DiaryModel;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class DiaryActivity extends BaseActivity {
    private static final String ARG_DATE = "CUR_DATE";
    private static final String ARG_NODE = "NODE_ID";

    ImageView homeButton;
    TextView titleText;
    RecyclerView dataList;
    DiaryAdapter listAdapter;

    String nodeId;
    NodeModel curNode;
    DateTime activeDate;

    final Handler delayHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diary);

        homeButton = findViewById(R.id.activityHomeAction);
        if (homeButton != null) {
            // The home intent is started from whichever activity AppData reports as top, not from
            // this one; if that activity or the intent is null, the tap does nothing.
            homeButton.setOnClickListener((View v) -> {
                BaseActivity curActivity = AppData.share().getTopActivity();
                if (curActivity != null) {
                    Intent homeIntent = IntentFactory.getHome(false);
                    if (homeIntent != null) {
                        curActivity.startActivity(homeIntent);
                    }
                }
            });
        }

        titleText = findViewById(R.id.activityTitle);
        titleText.setText(getString(R.string.diary_title));

        dataList = findViewById(R.id.dataList);

        LinearLayoutManager lm = new LinearLayoutManager(DiaryActivity.this,
                LinearLayoutManager.VERTICAL,
                false);

        dataList.setLayoutManager(lm);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            // The node id comes in under IntentFactory.NODE_ID, while saved state uses the
            // short ARG_NODE key, so the two reads use different names.
            nodeId = args.getString(IntentFactory.NODE_ID);
        }

        // Saved state overrides the extras, so after recreation both the node id and the date come
        // from the bundle written by onSaveInstanceState. A fresh launch uses the current time as
        // the active date.
        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString(ARG_NODE);
            activeDate = new DateTime(savedInstanceState.getLong(ARG_DATE));
        } else {
            activeDate = new DateTime();
        }

        // setupData reads curNode's object id for every day it queries, so it depends on the node
        // being loaded here.
        if (nodeId != null) {
            curNode = DataSource.share().getNodeById(nodeId);
        }
    }

    /**
     * Builds one section per day that has diary rows, newest first, after the leading null
     * section, and replaces the adapter on each call. Joda weeks start on Monday, so the Sunday is
     * the last day of the target's week: for a Wednesday target the walk starts four days later
     * and covers that Sunday plus the 99 days before it.
     */
    protected void setupData(DateTime target) {
        ArrayList<DiaryModel> result = new ArrayList<>();

        // first section has no records
        result.add(null);

        // walk back 100 days from the Sunday of the target week, keeping days that have entries
        DateTime curDay = target.withDayOfWeek(DateTimeConstants.SUNDAY);
        for (int i=1;i<=100;i++) {
            RealmResults<ValuesRowModel> value = DataSource.share().getDiaryForDay(curNode.getObjId(), curDay);
            if (value != null && value.size() > 0) {
                DiaryModel day = new DiaryModel();
                day.setSectionDate(curDay);
                day.setRecords(value);

                result.add(day);
            }

            curDay = curDay.minusDays(1);
        }

        listAdapter = new DiaryAdapter(DiaryActivity.this, result, curNode);
        dataList.setAdapter(listAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list is rebuilt on every start, so rows saved in the edit screen appear when the
        // user comes back here.
        setupData(activeDate);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(ARG_NODE, nodeId);
        // Stored as epoch milliseconds; onCreate rebuilds the DateTime from this long in the
        // default time zone.
        savedInstanceState.putLong(ARG_DATE, activeDate.getMillis());

        super.onSaveInstanceState(savedInstanceState);
    }
}
