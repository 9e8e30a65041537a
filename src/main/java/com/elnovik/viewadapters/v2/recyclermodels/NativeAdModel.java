/*
 * Wraps a NativeAdItem as a list row whose view type depends on the slot's state. Before an ad
 * loads, the row is an empty placeholder. Once loaded, it takes the provider's view type, which
 * NativeAdCarrier.createViewHolder uses to build the row, and binding hands the holder to the
 * slot.
 */
package com.elnovik.viewadapters.v2.recyclermodels;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.elnovik.viewadapters.v2.ads.NativeAdItem;

/**
 * A native ad slot in the list. Until an ad is loaded into the slot it is an empty row of type
 * TYPE_AD_PLACEHOLDER; then it takes the view type of the ad's provider.
 */
public class NativeAdModel extends RecyclerViewModel<NativeAdItem, RecyclerView.ViewHolder> {
    /**
     * Falls through to the plain native ad row in NativeAdCarrier.createViewHolder.
     */
    public static final int TYPE_AD_PLACEHOLDER = 9100;

    public NativeAdModel(Context context, NativeAdItem item) {
        super(context, item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (model.isLoaded()) {
            // An unloaded slot binds nothing, so the placeholder row stays as inflated.
            model.bindView(holder, position);
        }
    }

    @Override
    public int getItemType() {
        // When the slot's ad loads, the type changes, so the adapter must rebind the row to get a
        // holder of the new type.
        return model.isLoaded() ? model.getAssignedAd().getProvider().getItemViewType() : TYPE_AD_PLACEHOLDER;
    }
}
