/*
 * Image view that always lets the platform adjust view bounds and paints a light gray background,
 * then measures itself from the drawable's aspect ratio. When one side is exact, the other side is
 * scaled from it. Otherwise the view takes the full available width and a proportional height
 * capped by the available height.
 */
package com.belbelix.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Internal ImageView
 *
 */
public class MatchWidthImageView extends ImageView {

  public MatchWidthImageView(Context context) {
    this(context, null);
  }

  public MatchWidthImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Both shorter constructors chain here, so every instance gets bound adjustment and the gray
   * background, which shows wherever the image does not cover the view.
   */
  public MatchWidthImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setAdjustViewBounds(true);
    setBackgroundColor(Color.LTGRAY);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Drawable drawable = getDrawable();
    if (drawable == null || drawable.getIntrinsicHeight() <= 0 || drawable.getIntrinsicWidth() <= 0) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    int drawableWidth = drawable.getIntrinsicWidth();
    int drawableHeight = drawable.getIntrinsicHeight();
    int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
    int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
    int desiredWidth;
    int desiredHeight;
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
      desiredWidth = (maxHeight * drawableWidth) / drawableHeight;
      desiredHeight = maxHeight;
      setMeasuredDimension(desiredWidth, desiredHeight);
    } else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
      desiredWidth = maxWidth;
      desiredHeight = (maxWidth * drawableHeight) / drawableWidth;
      setMeasuredDimension(desiredWidth, desiredHeight);
    } else {
      // scale according to geometry
      desiredWidth = maxWidth;
      // Reached when both sides are exact or neither is. For example, a width size of 1080 with a
      // 640x360 drawable gives ceil(1080*360/640) = ceil(607.5) = 608. A height size of 500 then
      // caps that to 500, while the width stays 1080 whatever the image.
      desiredHeight = (int) Math.ceil(((float) desiredWidth * drawableHeight) / drawableWidth);
      // make sure image is not larger than allowed space (by height)
      desiredHeight = Math.min(desiredHeight, maxHeight);
      setMeasuredDimension(desiredWidth, desiredHeight);
    }
  }
}
