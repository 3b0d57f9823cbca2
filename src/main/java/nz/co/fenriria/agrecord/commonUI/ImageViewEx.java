/*
 * Image view that can lock its width and height to a fixed ratio using the same SizeScaleAttrs
 * attributes and modes as FrameLayoutEx. A baseDimension of 0 leaves measuring to
 * AppCompatImageView, 1 derives the height from the width, and 2 derives the width from the
 * height, always multiplying the driving side by sizeRatio. The ratio is checked in the XML
 * constructors and in setSizeRatio, so it cannot be negative.
 */
package nz.co.fenriria.agrecord.commonUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import nz.co.fenriria.agrecord.R;

// image view that can keep a fixed ratio between width and height
public class ImageViewEx extends AppCompatImageView {

    /**
     * Factor applied to the driving side; 1.0 keeps the image square when a ratio mode is on.
     */
    protected double sizeRatio = 1.0;
    /**
     * 0 = normal measuring, 1 = width-driven, 2 = height-driven.
     */
    protected int baseDimension = 0;

    public ImageViewEx(Context context) {
        super(context);
    }

    public ImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing attributes fall back to ratio 1.0 and mode 0; the typed array is recycled even
        // if a read throws.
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
        // A negative ratio would produce a negative exact size, so inflation fails here instead.
        if (sizeRatio < 0) {
            throw new IllegalArgumentException("Size ratio cannot be less then 0");
        }
    }

    public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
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
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // E.g. width 400 with ratio 0.75 gives a height of 300; fractions are truncated by the
            // int cast.
            int h = (int) ((double) w * sizeRatio);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        } else if (baseDimension == 2) {
            int h = MeasureSpec.getSize(heightMeasureSpec);
            // E.g. height 120 with ratio 2.0 gives a width of 240, and both sides are passed as
            // EXACTLY.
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
        // Same non-negative rule the constructors enforce.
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
}
