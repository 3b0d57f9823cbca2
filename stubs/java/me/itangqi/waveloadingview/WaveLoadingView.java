// Stand-in for the wave loading view library (not served by the package registries): a plain
// view that fills a circle and draws its top title inside it.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String topTitle;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.rgb(46, 125, 50));
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTopTitle(String title) {
        topTitle = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // Always a full circle, with no wave, progress or animation, unlike the library.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fill);
        if (topTitle != null) {
            canvas.drawText(topTitle, getWidth() / 2f, getHeight() / 2f, text);
        }
    }
}
