/*
 * Finds every view a native ad row might contain, once, when the row is created. Each provider
 * then fills the fields it uses. Any id missing from the inflated layout leaves its field null,
 * per findViewById. Several fields are second names for the same view, so providers that use
 * different names share one layout.
 */
package com.elnovik.viewadapters.v2.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovik.R;

/**
 * The views of a native ad row, looked up once. Providers fill the ones their network uses.
 */
public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    public View root;
    public View cover;
    public View coverParent;
    public View bottomDivider;
    public View starsContainer;
    public ViewGroup container;
    public ViewGroup mediaView;
    public ViewGroup applovinLayout;
    public CardView card;
    public TextView title;
    public TextView action;
    public TextView description;
    public TextView category;
    public TextView sponsor;
    public TextView titleTextView;
    public TextView bodyTextView;
    public TextView infoTextView;
    public TextView ctaButton;
    public ImageView brandLogo;
    public ImageView iconLogoImageView;
    public RatingBar ratingBar;

    public NativeAdViewHolder(View v) {
        super(v);
        root = v;
        card = (CardView) v.findViewById(R.id.ad_card);
        container = (ViewGroup) v.findViewById(R.id.ad_container);
        // applovinLayout is the same ViewGroup as container, not a separate view.
        applovinLayout = container;
        title = (TextView) v.findViewById(R.id.ad_title);
        // titleTextView, bodyTextView, ctaButton, infoTextView and iconLogoImageView alias title,
        // description, action, sponsor and brandLogo. Changing a view through one name changes it
        // under the other.
        titleTextView = title;
        description = (TextView) v.findViewById(R.id.ad_description);
        bodyTextView = description;
        action = (TextView) v.findViewById(R.id.ad_action);
        ctaButton = action;
        category = (TextView) v.findViewById(R.id.category);
        sponsor = (TextView) v.findViewById(R.id.sponsor);
        infoTextView = sponsor;
        cover = v.findViewById(R.id.ad_cover);
        // coverParent is the view that RealAdViewProvider.applyItemViewChanges hides for collapsed
        // ads, together with description.
        coverParent = v.findViewById(R.id.cover_parent);
        mediaView = (ViewGroup) v.findViewById(R.id.media_view_container);
        bottomDivider = v.findViewById(R.id.bottom_divider);
        starsContainer = v.findViewById(R.id.stars_container);
        ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);
        brandLogo = (ImageView) v.findViewById(R.id.brand_logo);
        iconLogoImageView = brandLogo;
    }
}
