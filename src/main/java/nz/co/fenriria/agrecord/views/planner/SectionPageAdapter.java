/*
 * Supplies the two week pages of the planner, each a WeekFragment for either the current week or
 * the next. The week start is read once when the adapter is built, so pages created later still
 * count from that date.
 */
package nz.co.fenriria.agrecord.views.planner;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.Utils;

import org.joda.time.DateTime;

public class SectionPageAdapter extends FragmentStatePagerAdapter {

    DateTime mondayDate;

    String nodeId;

    public SectionPageAdapter(FragmentManager fm, String nodeId) {
        super(fm);
        mondayDate = Utils.getMondayDate();

        this.nodeId = nodeId;
    }

    @Override
    public Fragment getItem(int position) {
        // Page 0 gets the start date and page 1 gets the date seven days later.
        return WeekFragment.newInstance(nodeId, this.mondayDate.plusDays(position * 7));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return AgRecordApplication.getAppContext().getString(R.string.planner_week_1)+"\n"+Utils.dateToStrShortDate(this.mondayDate);
            case 1:
                return AgRecordApplication.getAppContext().getString(R.string.planner_week_2)+"\n"+Utils.dateToStrShortDate(this.mondayDate.plusDays(7));
        }
        return "";
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page fragment whenever
        // the adapter reports a data change.
        return POSITION_NONE;
    }

}
