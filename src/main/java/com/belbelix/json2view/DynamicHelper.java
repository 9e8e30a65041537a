/*
 * Turns the string values of JSON view properties into Android sizes and colours: layout sizes
 * accept the two layout keywords or a dimension, dimensions are converted with the system display
 * metrics, and colours go through Color.parseColor.
 */
package com.belbelix.json2view;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;

/**
 * Unit and colour helpers for views built from JSON.
 */
public class DynamicHelper {

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * @param value "match_parent", "wrap_content", "16dp" or plain pixels such as "16"
     */
    static int toLayoutSize(String value) {
        if ("match_parent".equals(value) || "fill_parent".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        } else if ("wrap_content".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Anything other than the keywords is parsed as a dimension, so an empty or unknown word
        // makes parseFloat throw NumberFormatException.
        return toPixels(value);
    }

    /**
     * @param value "16dp", "12sp" or plain pixels such as "16"
     */
    static int toPixels(String value) {
        if (value.endsWith("dp") || value.endsWith("sp")) {
            int unit = value.endsWith("dp") ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP;
            // Strips the two-letter suffix: at density 2.0, "16dp" gives 16 × 2 = 32 px, while
            // "12sp" also applies the user's font scale.
            float number = Float.parseFloat(value.substring(0, value.length() - 2));
            return Math.round(TypedValue.applyDimension(unit, number, Resources.getSystem().getDisplayMetrics()));
        }
        // Values without a suffix are raw pixels, rounded, so "16.6" gives 17.
        return Math.round(Float.parseFloat(value));
    }

    /**
     * @param value a colour such as "#ff0000" or "#80ff0000"
     */
    static int toColor(String value) {
        return Color.parseColor(value);
    }
}
