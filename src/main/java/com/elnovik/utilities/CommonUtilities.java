/*
 * Static helpers for view sizes, the byline of a Soapbox entry, opening an author's profile and
 * copying a cluster's item ids.
 */
package com.elnovik.utilities;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.graphics.Typeface;
import android.text.style.ClickableSpan;

import com.elnovik.model.Clusters;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.social.UserProfileManager;

import java.util.ArrayList;
import java.util.List;

public class CommonUtilities {

    /**
     * Converts dp to whole pixels, cut toward zero: 10 dp at density 2.75 is 27.5, returned as 27.
     */
    public static int getSizeInDp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float pixelsToSp(Context context, float px) {
        // 42 px at a scaled density of 3.0 gives 14 sp.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * "Author · 5 minutes ago", the author in bold and, where profiles are supported, a link to the
     * author's profile.
     */
    public static CharSequence getSoapboxMetadata(final SoapboxEntry entry, final Context context) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // A missing name becomes empty, so both spans cover nothing and the text starts with the
        // separator.
        String author = entry.displayName == null ? "" : entry.displayName;
        text.append(author);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (UserProfileManager.isSupported() && author.length() > 0) {
            // The link reacts to taps only if the TextView showing this text has a movement method
            // such as LinkMovementMethod.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    handleAvatarClick(widget.getContext(), entry);
                }
            }, 0, author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.append(" · ").append(DateUtils.getRelativeTimeSpanString(entry.postTime, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS));
        return text;
    }

    /** Opens the author's profile screen, where profiles are supported and the screen is installed. */
    public static void handleAvatarClick(Context context, SoapboxEntry entry) {
        if (UserProfileManager.isSupported() && entry.authorNetworkID != null) {
            Intent intent = new Intent().setClassName(context, "com.elnovik.UserProfileActivity");
            // If no matching activity is installed, the click does nothing instead of failing in
            // startActivity.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return;
            }
            intent.putExtra("bundle_username", entry.authorNetworkID);
            intent.putExtra("bundle_network_name", entry.authorNetwork);
            intent.putExtra("bundle_display_name", entry.displayName);
            // Needed because the context may not be an Activity, and starting an activity from any
            // other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static List<Long> generateItemsIds(Clusters cluster) {
        // Order and duplicates are kept; null ids give an empty list.
        List<Long> ids = new ArrayList<>();
        if (cluster.itemsIDs != null) {
            for (long id : cluster.itemsIDs) {
                ids.add(id);
            }
        }
        return ids;
    }
}
