/*
 * Static helpers shared across the app for drawables, SDK checks, view ids, date and time text, dp
 * and pixel conversion, colon-separated account strings, planner day labels, timesheet hour
 * totals, resetting stored data and hiding the keyboard. The cached screen density is shared
 * state: initDensity must run before any dp or pixel conversion, or those conversions divide or
 * multiply by zero. View ids on old SDKs come from a thread-safe counter.
 */
package nz.co.fenriria.agrecord.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Utils {

    protected static float screenDensity;
    protected static boolean allowLocations;

    public static Drawable getDrawable(String drawName) {
        Context context = AgRecordApplication.getAppContext();
        // Android resource names are lowercase, so the lookup is done on the lowercased name.
        // getIdentifier returns 0 when there is no match, which is mapped to null.
        drawName = drawName.toLowerCase();
        int drawableId = context.getResources().getIdentifier(drawName, "drawable", context.getPackageName());
        if ( drawableId == 0 ) {
            return null;
        }
        return context.getResources().getDrawable(drawableId);
    }

    /**
     * test SDK version
     */
    public static boolean isSupportSDK(int sdkLevel) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        // Returns true when the device's API level is at or above the given level; for example,
        // device 21 with level 17 gives true.
        return sdkVersion >= sdkLevel;
    }

    // Method    : generateId
    // Purpose   : create unique id for API < 17
    //////////////////////////////////////////////////////////////
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    private static int generateId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            // Values stay within 1..0x00ffffff, which keeps them below the range Android uses for
            // resource ids and never returns 0, which is View.NO_ID.
            if (newValue > 0x00ffffff) newValue = 1; // Roll over to 1, not 0.
            // If another thread changed the counter since it was read, the loop retries with the
            // fresh value.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    // Method    : generateViewId
    // Purpose   : Unique view id generation compatible with all SDK levels
    //////////////////////////////////////////////////////////////
    public static int generateViewId() {
        // Below API 17 the platform has no View.generateViewId, so the local counter is used
        // instead.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            return Utils.generateId();
        } else {
            return View.generateViewId();
        }
    }

    public static String generateNameFromUrl( String url ) {
        return url.replace(":", "_").replace("/","_").replace("\\","_").replace("*","_").replace("?","_").replace("/","_");
    }

    public static String dateToStrShortDateTime(DateTime date) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy");
        return fmt.print(date);
    }

    public static String dateToStrShortDate(DateTime value) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy");
        return fmt.print(value );
    }

    public static DateTime getMondayDate() {
       // Joda weeks start on Monday, so setting day-of-week 1 gives the Monday of the current week
       // with the current time of day kept.
       return DateTime.now().dayOfWeek().setCopy(1);
    }

    public static boolean initDensity() {
        Context context = AgRecordApplication.getAppContext();
        screenDensity = context.getResources().
                getDisplayMetrics().density;
        // Always returns true, so it can be called inside an expression.
        return true;
    }

    public static int convertDpToPixel(float dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel; for example,
        // at density 2.625, 10 dp gives 26.25 + 0.5, which truncates to 26.
        return (int) (dp * screenDensity + 0.5);
    }

    public static float convertPixelsToDpFloat(float px){
        return px / screenDensity;
    }

    public static int convertPixelsToDp(float px){
        return (int) (px / screenDensity + 0.5);
    }

    /**
     * Returns the text between the first and second ':' or null if there are fewer than two; for
     * example, "x:Bob:y" gives "Bob".
     */
    public static String getStaffName(String email) {
        String name = null;
        if ( email != null && email.length() > 0 ) {
            int nPos0 = email.indexOf(":", 0);
            if ( nPos0 >= 0 ) {
                int nPos1 = email.indexOf(":", nPos0+1);
                if ( nPos1 >= 0 ) {
                    name = email.substring(nPos0+1, nPos1);
                }
            }
        }
        return name;
    }

    /**
     * Indexes 0 to 7 map to eight string resources, and any other index gives an empty string.
     */
    public static String getPlannerDayByIndex(int day_index) {
        String day_str;
        switch(day_index) {
            case 0: {
                day_str = AgRecordApplication.getAppContext().getString(R.string.planner_day_0);
                break;
            }
            case 1: {
                day_str = AgRecordApplication.getAppContext().getString(R.string.planner_day_1);
                break;
            }
            case 2: {
                day_str = AgRecordApplication.getAppContext().getString(R.string.planner_day_2);
                break;
            }
            case 3: {
                day_str = AgRecordApplication.getAppContext().getString(R.string.planner_day_3);
                break;
            }
            case 4: {
                day_str = AgRecordApplication.getAppContext().getString(R.string.planner_day_4);
                break;
            }
            case 5: {
                day_str = AgRecordApplication.getAppContext().getString(R.string.planner_day_5);
                break;
            }
            case 6: {
                day_str = AgRecordApplication.getAppContext().getString(R.string.planner_day_6);
                break;
            }
            case 7: {
                day_str = AgRecordApplication.getAppContext().getString(R.string.planner_day_7);
                break;
            }
            default: {
                day_str = "";
            }
        }
        return day_str;
    }

    /**
     * Example: "a:b:c" finds ':' at 1, then searches from 3 and finds ':' at 3, which gives "b".
     * Without a second ':', everything after the first is returned, and a string with no ':' is
     * returned unchanged.
     */
    public static String extractUser(String email) {
        if ( email != null ) {
            int cf = email.indexOf(':');
            if (cf != -1) {
                // the closing separator is searched from the second character after the first one
                int cl = email.indexOf(':', cf + 2);
                if (cl != -1) {
                    email = email.substring(cf + 1, cl);
                } else {
                    email = email.substring(cf + 1);
                }
            }
        }
        return email;
    }

    public static String generateFileName() {
        return "image_a_"+ UUID.randomUUID().toString() +".jpg";
    }

    /**
     * Returns 0 on success or -1 if any step throws. The next update date is pushed 24 hours
     * ahead.
     */
    public static int clearData() {
        int rc = 0;
        try {
            AppData.share().setSyncDate(null);
            AppData.share().setSyncVersion(0L);
            AppData.share().setNewUpdateDate(DateTime.now().plusHours(24));
            AppData.share().setTimesheetUser(null);
            DataSource.share().clear();
        } catch (Exception exp) {
            Log.e("Analytic", "Issue with clear data: " + exp.getMessage());
            rc = -1;
        }
        return rc;
    }

    /**
     * Returns false only when both times parse and the end is earlier than the start. Null or
     * unparseable input returns true, and equal times count as valid.
     */
    public static boolean validateTime(String startTime, String endTime) {
        boolean rc = true;
        if ( startTime != null && endTime != null ) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                Date start = sdf.parse(startTime);
                Date end = sdf.parse(endTime);
                if ( start.getTime() <= end.getTime() ) {
                    rc = true;
                } else {
                    rc = false;
                }
            } catch (ParseException exp ) {
                Log.e("Utils", "Cannot parse string into a valid time: " + exp.getMessage());
            }
        }
        return rc;
    }

    /**
     * The values at index 0 to 3 are start, finish, break hours and unpaid hours. An empty start
     * or finish counts as midnight. Example: 08:00 (28,800,000 ms) to 17:30 (63,000,000 ms) gives
     * 34,200,000, and a 0.5 break leaves 32,400,000 ms, which is 9 hours.
     */
    public static long getTotalHours(ValuesRowModel row) {
        long total = 0;
        try {
            String sstart = row.getValues().get(0).getValue();
            int istart =
                    TextUtils.isEmpty(sstart) ? 0 : DateTimeFormat.forPattern("HH:mm").parseLocalTime(sstart).getMillisOfDay();
            String sfin = row.getValues().get(1).getValue();
            long ifin =
                    TextUtils.isEmpty(sfin) ? 0 : DateTimeFormat.forPattern("HH:mm").parseLocalTime(sfin).getMillisOfDay();

            total = ifin - istart;

            // The break and unpaid values are parsed in separate try blocks, so a bad break value
            // does not stop the unpaid deduction.
            try {
                String sbreak = row.getValues().get(2).getValue();
                if (sbreak != null && sbreak.length() > 0) {
                    float fbreak = Float.parseFloat(sbreak);
                    total -= (int) (fbreak * 60 * 60 * 1000);
                }
            } catch (Exception exp) {
                Log.e("AgRecord", "BreakTime parse issue:" + exp.getMessage());
            }
            try {
                String sUnpaid = row.getValues().get(3).getValue();
                if (sUnpaid != null && sUnpaid.length() > 0) {
                    float funpaid = Float.parseFloat(sUnpaid);
                    total -= (int) (funpaid * 60 * 60 * 1000);
                }
            } catch (Exception exp) {
                Log.e("AgRecord", "Unpaid parse issue:" + exp.getMessage());
            }
            // When the deductions exceed the worked span, the total is clamped to 0.
            if ( total < 0 ) total = 0; //prevent minus values
        } catch (Exception exp) {
            Log.e("AgRecord", "Calculate Total issue:" + exp.getMessage());
        }
        return total;
    }

    public static String getTotalHoursInString(ValuesRowModel row) {
        long hours = getTotalHours(row);
        return getTotalHoursInString(hours);
    }

    public static String getTotalHoursInString(long milliseconds) {
        // Milliseconds become hours with two decimals in the default locale; for example,
        // 32,400,000 gives "9.00".
        return String.format("%.2f", milliseconds / (60.0 * 60 * 1000)) ;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Passing 0 as the flags hides the keyboard without any extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
