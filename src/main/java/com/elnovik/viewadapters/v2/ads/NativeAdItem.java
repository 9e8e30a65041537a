/*
 * Represents one ad slot in a consumer's list with a fixed position and ad type. Building a slot
 * tells its NativeAdsManager that a slot was added, which schedules a fill of the active consumer.
 * The consumer then assigns a loaded ad through assignAd. Binding shows the ad through its
 * provider and marks it seen. recycle destroys the ad and frees the slot.
 */
package com.elnovik.viewadapters.v2.ads;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One ad slot of a consumer: its position in the list, its ad type, and the ad assigned to it.
 */
public class NativeAdItem {
    private final int position;
    private final int adType;
    private NativeAd assignedAd;

    public NativeAdItem(NativeAdsManager adsManager, int position, int adType) {
        this.position = position;
        this.adType = adType;
        // The manager posts its fill to the main thread, so the fill runs after this constructor
        // and the rest of the current work.
        adsManager.onSlotAdded();
    }

    public int getAdType() {
        return adType;
    }

    public int getPosition() {
        return position;
    }

    public boolean isLoaded() {
        // Delegates to NativeAd.isLoaded, so a slot whose ad was destroyed elsewhere also reads as
        // not loaded.
        return assignedAd != null && assignedAd.isLoaded();
    }

    public void assignAd(NativeAd ad) {
        assignedAd = ad;
    }

    public NativeAd getAssignedAd() {
        return assignedAd;
    }

    /** Gives the slot's ad up, so the slot can take a fresh one. */
    public void recycle() {
        if (assignedAd != null) {
            // The ad is destroyed, not just unassigned, so it cannot be shown in another slot.
            assignedAd.destroy();
            assignedAd = null;
        }
    }

    public boolean hasRecordedImpression() {
        return assignedAd != null && assignedAd.hasRecordedImpression();
    }

    /** Binds the assigned ad's view; a bound ad counts as seen. */
    public void bindView(RecyclerView.ViewHolder holder, int position) {
        if (isLoaded()) {
            // The holder is cast to NativeAdViewHolder, so the row must come from
            // NativeAdCarrier.createViewHolder.
            assignedAd.getProvider().onBindViewHolder(position, (NativeAdViewHolder) holder);
            // The impression is recorded on every bind, after the provider has filled the row;
            // this makes the ad recyclable.
            assignedAd.recordImpression();
        }
    }
}
