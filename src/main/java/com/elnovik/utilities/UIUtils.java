/*
 * Tints drawables and images with SRC_IN, which keeps each pixel's alpha and replaces its color,
 * and reads the saved list layout.
 */
package com.elnovik.utilities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

public class UIUtils {
    /**
     * The values stored under list_mode and returned by getListMode.
     */
    public static final int LIST_MODE_EXPANDED = 0;
    public static final int LIST_MODE_COLLAPSED = 1;

    /**
     * Tints the compound drawables of a TextView; each is mutated first so the shared drawable of
     * other views keeps its color.
     */
    public static void tintDrawables(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void tintImageView(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The user's list layout from the "list_mode" preference: expanded (0) or collapsed (1).
     */
    public static int getListMode(Context context) {
        // An unset preference gives expanded; a stored integer is returned as it is.
        return SharedPreference.readInteger("list_mode", LIST_MODE_EXPANDED);
    }
}
