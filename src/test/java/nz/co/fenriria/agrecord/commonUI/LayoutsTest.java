/*
 * Robolectric tests for the size-ratio custom views and for AppAlert. Each view gets baseDimension
 * and sizeRatio attributes and is measured with exact specs. The asserted sizes show that base 1
 * derives the height from the width and base 2 derives the width from the height, with the product
 * truncated, and that a view without these attributes keeps the sizes it is given. The alert test
 * starts SplashActivity first because the static AppAlert calls take no Context.
 */
package nz.co.fenriria.agrecord.commonUI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.views.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Builds the attributes that pick the base side and the ratio applied to it.
     */
    private static AttributeSet scale(String base, String ratio) {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.baseDimension, base)
                .addAttribute(R.attr.sizeRatio, ratio)
                .build();
    }

    /**
     * Measures with EXACTLY specs on both sides and returns {width, height}.
     */
    private static int[] measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    @Test
    public void sizeRatioLayoutsMeasureFromTheirBaseSide() {
        Context context = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Base 1 uses the width: 333 × 0.5 = 166.5, truncated to a height of 166.
        assertEquals(166, measure(new FrameLayoutEx(context, scale("1", "0.5")), 333, 900)[1]);
        // Base 2 uses the height: 200 × 1.5 = 300, which replaces the exact width of 900.
        assertEquals(300, measure(new ImageViewEx(context, scale("2", "1.5")), 900, 200)[0]);
        // 101 × 0.5 = 50.5, truncated to 50, the same rule as for FrameLayoutEx.
        assertEquals(50, measure(new LinearLayoutEx(context, scale("1", "0.5")), 101, 900)[1]);
        // Without ratio attributes, both exact sizes pass through unchanged.
        int[] plain = measure(new FrameLayoutEx(context, Robolectric.buildAttributeSet().build()), 120, 80);
        assertEquals(120, plain[0]);
        assertEquals(80, plain[1]);
    }

    @Test
    public void alertsShowOnTheTopActivity() {
        // The activity must be set up before any alert call, since it is the only window the
        // dialog can attach to.
        SplashActivity top = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppAlert.showSyncWarning("No network.");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(top.getString(R.string.alert_header_sync), shadowOf(dialog).getTitle().toString());
        // The given text is followed by the alert_message_append string.
        assertEquals("No network." + top.getString(R.string.alert_message_append), shadowOf(dialog).getMessage().toString());
        AppAlert.showAlertError("Broken.");
        assertEquals(top.getString(R.string.alert_header_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
