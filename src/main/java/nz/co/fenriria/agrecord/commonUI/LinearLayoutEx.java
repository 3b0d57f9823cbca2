/*
 * Makes a LinearLayout size one side as a fixed multiple of the other. The ratio and base side
 * come from the SizeScaleAttrs XML attributes in the attribute-taking constructors, or from the
 * setters. onMeasure reads both fields on every measure pass. With base 0 the parent's specs pass
 * through unchanged. With base 1 or 2, that side's spec size is kept and the other side is
 * derived, and both go to LinearLayout as EXACTLY specs.
 */
package nz.co.fenriria.agrecord.commonUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import nz.co.fenriria.agrecord.R;

public class LinearLayoutEx extends LinearLayout {

    protected double sizeRatio; // other dimension = base dimension * this
    protected int baseDimension; // 0 - no scaling
                                 // 1 - width is base
                                 // 2 - height is base


    public LinearLayoutEx(Context context) {
        super(context);
        sizeRatio = 1.0;
        baseDimension = 0;
    }

    public LinearLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        sizeRatio = 1.0;
        baseDimension = 0;

        // Attributes are read only from the XML set and the theme, with no default style. Anything
        // not given falls back to ratio 1 and base 0.
        TypedArray a=context.getTheme().obtainStyledAttributes(attrs, R.styleable.SizeScaleAttrs,0,0);
        try {
            sizeRatio = a.getFloat(R.styleable.SizeScaleAttrs_sizeRatio, 1f);
            baseDimension = a.getInteger(R.styleable.SizeScaleAttrs_baseDimension, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            a.recycle();
        }
        // The check runs after reading, so a negative XML value fails inflation. Zero is allowed
        // and makes the derived side 0.
        if (sizeRatio < 0) throw new IllegalArgumentException("Size ratio cannot be less then 0");
    }

    public LinearLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        sizeRatio = 1.0;
        baseDimension = 0;

        TypedArray a=context.getTheme().obtainStyledAttributes(attrs, R.styleable.SizeScaleAttrs,0,0);
        try {
            sizeRatio = a.getFloat(R.styleable.SizeScaleAttrs_sizeRatio, 1f);
            baseDimension = a.getInteger(R.styleable.SizeScaleAttrs_baseDimension, 0);
        } finally {
            a.recycle();
        }
        if (sizeRatio < 0) throw new IllegalArgumentException("Size ratio cannot be less then 0");

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (baseDimension == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (baseDimension == 1) {
            // The incoming spec's mode is dropped, so an AT_MOST bound is treated as the exact
            // width.
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // The cast truncates: width 400 with ratio 0.75 gives 300, and width 100 with ratio
            // 0.333 gives 33.
            int measuredHeight = (int)(measuredWidth * sizeRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        } else if (baseDimension == 2) {
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Mirror of the width case: height 200 with ratio 1.5 gives width 300.
            int measuredWidth = (int) (measuredHeight * sizeRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        }
    }

    public double getSizeRatio() {
        return sizeRatio;
    }

    public void setSizeRatio(double sizeRatio) {
        // The new ratio is used from the next measure pass; this setter does not request layout
        // itself.
        if (sizeRatio < 0) throw new IllegalArgumentException("Size ratio cannot be less then 0");
        this.sizeRatio = sizeRatio;
    }

    // 0 - no scaling
    // 1 - width is base
    // 2 - height is base
    public int getBaseDimention() {
        return baseDimension;
    }

    // 0 - no scaling
    // 1 - width is base
    // 2 - height is base
    public void setBaseDimention(int baseDimention) {
        this.baseDimension = baseDimention;
    }
}
