/*
 * Frame layout that can force its width and height into a fixed ratio, driven by two values read
 * from the SizeScaleAttrs XML attributes or set in code. baseDimension chooses the mode: 0
 * measures normally, 1 takes the width and derives the height, and 2 takes the height and derives
 * the width. sizeRatio is the factor applied to the driving side and is never allowed below zero.
 * Extra accessors express the view's x and y position as a fraction of its own width and height.
 */
package nz.co.fenriria.agrecord.commonUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import nz.co.fenriria.agrecord.R;

// frame layout that can keep a fixed ratio between width and height
public class FrameLayoutEx extends FrameLayout {

    /**
     * The multiplier applied to the driving dimension; it defaults to 1.0, giving a square.
     */
    protected double sizeRatio = 1.0;
    protected int baseDimension = 0;

    public FrameLayoutEx(Context context) {
        super(context);
    }

    public FrameLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default ratio 1.0 and mode 0 apply when the XML leaves the attributes out; the array is
        // recycled in finally even if reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SizeScaleAttrs,
                0, 0);
        try {
            sizeRatio = a.getFloat(R.styleable.SizeScaleAttrs_sizeRatio, 1.0f);
            baseDimension = a.getInteger(R.styleable.SizeScaleAttrs_baseDimension, 0);
        } finally {
            a.recycle();
        }
        if (sizeRatio < 0) {
            throw new IllegalArgumentException("Size ratio cannot be less then 0");
        }
    }

    public FrameLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SizeScaleAttrs,
                0, 0);
        try {
            sizeRatio = a.getFloat(R.styleable.SizeScaleAttrs_sizeRatio, 1.0f);
            baseDimension = a.getInteger(R.styleable.SizeScaleAttrs_baseDimension, 0);
        } finally {
            a.recycle();
        }
        if (sizeRatio < 0) {
            throw new IllegalArgumentException("Size ratio cannot be less then 0");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (baseDimension == 0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else if (baseDimension == 1) {
            // Width drives height, e.g. a 300 px width with ratio 0.5 gives exactly 150 px high;
            // the int cast truncates, so 301 × 0.5 gives 150.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = (int) ((double) w * sizeRatio);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        } else if (baseDimension == 2) {
            // Height drives width, e.g. 200 px high with ratio 1.5 gives a 300 px width, both
            // fixed as EXACTLY.
            int h = MeasureSpec.getSize(heightMeasureSpec);
            int w = (int) ((double) h * sizeRatio);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    public double getSizeRatio() {
        return sizeRatio;
    }

    public void setSizeRatio(double sizeRatio) {
        if (sizeRatio < 0) {
            throw new IllegalArgumentException("Size ratio cannot be less then 0");
        }
        this.sizeRatio = sizeRatio;
    }

    public int getBaseDimention() {
        return this.baseDimension;
    }

    public void setBaseDimention(int baseDimension) {
        this.baseDimension = baseDimension;
    }

    public float getXFraction() {
        // Float division, so a view not yet laid out (width 0) yields infinity or NaN rather than
        // an exception.
        return this.getX() / this.getWidth();
    }

    public void setXFraction(float fraction) {
        final int width = getWidth();
        // Before layout the width is 0, so the view is parked at -9999, far off to the left,
        // instead of multiplying by zero.
        setX((width > 0) ? (fraction * width) : -9999);
    }

    public float getYFraction() {
        return this.getY() / this.getHeight();
    }

    public void setYFraction(float fraction) {
        final int height = getHeight();
        // Same rule as setXFraction, but vertical: an unmeasured view goes to y = -9999.
        setY((height > 0) ? (fraction * height) : -9999);
    }
}
