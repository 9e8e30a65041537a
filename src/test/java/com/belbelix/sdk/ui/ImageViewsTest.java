/*
 * Measures the SDK's two image views with a wide drawable to check how they size themselves from
 * MeasureSpecs. AdjustableImageView, once its bounds are adjustable, derives the free side from
 * the drawable's aspect ratio. MatchWidthImageView takes the full available width and caps the
 * ratio-derived height at the available height.
 */
package com.belbelix.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A 2:1 bitmap from the appcompat AAR, read through the generated R and the binary resources. */
    private Drawable wideImage() {
        return context.getDrawable(androidx.appcompat.R.drawable.abc_text_select_handle_left_mtrl);
    }

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    private static int atMost(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    @Test
    public void adjustableImageViewScalesTheFreeAxisOnlyWithAdjustedBounds() {
        Drawable image = wideImage();
        AdjustableImageView view = new AdjustableImageView(context);
        view.setImageDrawable(image);

        view.setAdjustViewBounds(true);
        view.measure(exactly(300), atMost(1000));
        assertEquals(300, view.getMeasuredWidth());
        // For a 2:1 image, a width of 300 gives a height of 150. The integer division here rounds
        // down.
        assertEquals(300 * image.getIntrinsicHeight() / image.getIntrinsicWidth(), view.getMeasuredHeight());

        view.measure(atMost(1000), exactly(90));
        // Fixing the height instead frees the width: 90 high gives 180 wide for a 2:1 image.
        assertEquals(90 * image.getIntrinsicWidth() / image.getIntrinsicHeight(), view.getMeasuredWidth());
        assertEquals(90, view.getMeasuredHeight());
    }

    @Test
    public void matchWidthImageViewFillsTheWidthAndClampsTheHeight() {
        Drawable image = wideImage();
        ImageView view = new MatchWidthImageView(context);
        view.setImageDrawable(image);

        view.measure(atMost(301), atMost(1000));
        assertEquals(301, view.getMeasuredWidth());
        // Although the width spec is only AT_MOST, the view uses all 301. At 2:1 the ratio asks
        // for 150.5 high, which the view rounds up to 151, hence Math.ceil.
        assertEquals((int) Math.ceil(301f * image.getIntrinsicHeight() / image.getIntrinsicWidth()), view.getMeasuredHeight());

        // An at-most height of 20 is below the 150 the ratio asks for, so the height is clamped to
        // 20 while the width stays full.
        view.measure(atMost(300), atMost(20));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(20, view.getMeasuredHeight());
    }
}
