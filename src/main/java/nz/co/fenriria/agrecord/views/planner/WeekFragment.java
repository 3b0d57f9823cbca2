package nz.co.fenriria.agrecord.views.planner;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nz.co.fenriria.agrecord.R;

import org.joda.time.DateTime;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WeekFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WeekFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_NODE = "NODE_ID";
    /**
     * Stored as epoch millis because the Bundle holds no DateTime.
     */
    private static final String ARG_MONDAY = "MONDAY_DATE";

    // UI handles
    RecyclerView daysList;
    DaysAdapter listAdapter;

    // Logic related params:
    String nodeId;
    DateTime mondayDate;

    /**
     * The framework recreates fragments through this constructor, so the fields set by newInstance
     * survive only through onSaveInstanceState.
     */
    public WeekFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static WeekFragment newInstance(String nodeId, DateTime mondayDate) {
        // The arguments go into plain fields, not into setArguments, so after recreation they
        // exist only if onSaveInstanceState ran first.
        WeekFragment fragment = new WeekFragment();
        fragment.nodeId = nodeId;
        fragment.mondayDate = mondayDate;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.nodeId = savedInstanceState.getString(ARG_NODE);
            this.mondayDate = new DateTime(savedInstanceState.getLong(ARG_MONDAY));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_days_list, container, false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        daysList = fragmentView.findViewById(R.id.optionsList);
        daysList.setLayoutManager(layoutManager);

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outSate)
    {
        outSate.putString(ARG_NODE, this.nodeId);
        // mondayDate must be set by now; a fragment built without newInstance throws here.
        outSate.putLong(ARG_MONDAY, this.mondayDate.getMillis());
        super.onSaveInstanceState(outSate);
    }

    @Override
    public void onStart() {
        super.onStart();

        ArrayList<Integer> days = new ArrayList<>(10);
        // The bound is inclusive, so this adds eight entries, 0 through 7, for the days adapter.
        for (int i = 0; i <= 7; i++)
            days.add(i);

        listAdapter = new DaysAdapter(days, getActivity(), nodeId, mondayDate);
        daysList.setAdapter(listAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
