/*
 * Measures an ImageView so that, when view-bound adjustment is switched on and exactly one side of
 * the layout is fixed, the other side follows the drawable's aspect ratio. setAdjustViewBounds
 * records the flag in a field that onMeasure reads. Every other case falls back to the platform
 * measure.
 */
package com.belbelix.sdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Internal image view class;
 * Adjusts bounds based on image's aspect ratio and given layout params
 *
 */
public class AdjustableImageView extends ImageView {

    /**
     * Copy of the last value passed to setAdjustViewBounds; it is false until that is called, so
     * measuring stays the default until then.
     */
    boolean mAdjustViewBounds;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // A zero intrinsic width or height would divide by zero below, and -1 means no intrinsic
        // size, so such drawables, or none, use the default measure.
        if(drawable == null || drawable.getIntrinsicHeight() <= 0 || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (mAdjustViewBounds) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int desiredWidth;
            int desiredHeight;
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // Height fixed, width free: the width is scaled from the height. For example, an exact
            // height of 300 with a 400x200 drawable gives 300*400/200 = 600. Integer division
            // truncates, and the result is not clamped to the width spec's size.
            if(heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                desiredWidth = (maxHeight * drawableWidth) / drawableHeight;
                desiredHeight = maxHeight;
                setMeasuredDimension(desiredWidth, desiredHeight);
            } else {
                // Width fixed, height free: an exact width of 300 with the same 400x200 drawable
                // gives a height of 300*200/400 = 150.
                if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                    desiredWidth = maxWidth;
                    desiredHeight = (maxWidth * drawableHeight) / drawableWidth;
                    setMeasuredDimension(desiredWidth, desiredHeight);
                } else {
                    // Both sides exact, or neither, keeps the platform measure.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        mAdjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }
}
