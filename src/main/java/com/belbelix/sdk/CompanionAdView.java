/*
 * Shows one VAST companion ad as a centred, clickable image. updateCompanionAd picks the first
 * companion that has an image resource, adds an image view, starts loading the static resource
 * into it and fires the creativeView trackers. A click then sends the user on through
 * Utils.redirectUser with the companion's click-through and click-tracking URLs.
 */
package com.belbelix.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbelix.sdk.ui.AdjustableImageView;
import com.belbelix.sdk.vastparser.ErrorCodes;
import com.belbelix.sdk.vastparser.VastValidationException;
import com.belbelix.sdk.vastparser.VideoEvents;
import com.belbelix.sdk.vastparser.model.CompanionAd;

import java.util.List;

public class CompanionAdView extends RelativeLayout implements View.OnClickListener {

    ImageView imageView;

    ImageManager imageManager;

    CompanionAd companionAd;

    private String provider;

    public CompanionAdView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        // A click before updateCompanionAd has succeeded does nothing.
        if (companionAd != null) {
            Utils.redirectUser(getContext(), companionAd.getClickThrough(),
                    companionAd.getClickTracking(), null, provider);
        }
    }

    /**
     * Throws VastValidationException before any view is added when no entry is an image resource,
     * which includes an empty list.
     */
    public void updateCompanionAd(List<CompanionAd> companionAdList, String provider)
            throws VastValidationException {

        this.provider = provider;

        CompanionAd compAd = null;
        for (CompanionAd decoratedCompanionAd : companionAdList) {
            if (decoratedCompanionAd.isImageResource()) {
                compAd = decoratedCompanionAd;
                break;
            }
        }
        if (compAd == null) {
            throw new VastValidationException("Could not create CompoundAdView",
                    ErrorCodes.UNABLE_TO_FIND_COMPANION_AD_SUPPORTED_RESOURCE);
        }
        companionAd = compAd;

        // Each call adds another image view without removing the old one, so repeated calls stack
        // views in this layout.
        imageView = new AdjustableImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(imageView, params);
        imageView.setOnClickListener(this);

        imageManager = new ImageManager(getContext());
        imageManager.loadImageInto(companionAd.getStaticResource(), imageView);

        List<String> creativeViewTrackers = companionAd.getTrackingEvents().get(
                VideoEvents.creativeView.name());
        Utils.triggerTracker(creativeViewTrackers, provider,
                "videoCreativeView");
    }


}
