/*
 * Adapter delegate for native ad rows. It claims only NativeAdItem models that report themselves
 * loaded and hands holder creation to NativeAdCarrier. Each item binds itself, and a row's view
 * type comes from the provider of the ad assigned to that item.
 */
package com.elnovik.viewadapters.v2.delegators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovik.viewadapters.v2.AdapterDelegate;
import com.elnovik.viewadapters.v2.ads.NativeAdCarrier;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;

import java.util.Arrays;
import java.util.List;

public class NativeAdDelegate implements AdapterDelegate {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Integer> viewTypes;

    public NativeAdDelegate(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Fixed-size list that getSupportedViewTypes returns as is; Arrays.asList throws on add or
        // remove.
        viewTypes = Arrays.asList(
                108, 104, 105, 106, 107, 103, 102, 109, 110, 30, 31, 113, 114, 118, 117
        );
    }

    @Override
    public boolean isForViewType(@NonNull Object model, int viewType) {
        // The match depends on the model alone, so an unloaded NativeAdItem is left for other
        // delegates.
        return (model instanceof NativeAdItem) && ((NativeAdItem)model).isLoaded();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return NativeAdCarrier.createViewHolder(inflater, parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull Object model, @IntRange(from = 0) int position, @NonNull RecyclerView.ViewHolder viewHolder) {
        ((NativeAdItem)model).bindView(viewHolder, position);
    }

    @Override
    public int getViewType(@NonNull Object model, @IntRange(from = 0) int position) {
        // Needs an assigned ad that has a provider; this cast and the one in binding rely on
        // isForViewType having matched first.
        return ((NativeAdItem)model).getAssignedAd().getProvider().getItemViewType();
    }

    @NonNull
    @Override
    public List<Integer> getSupportedViewTypes() {
        return viewTypes;
    }
}
