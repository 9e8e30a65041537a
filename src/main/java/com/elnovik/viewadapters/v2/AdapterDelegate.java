/*
 * In the detail screen adapter, isForViewType is asked with the holder's view type before binding,
 * and view types that adapter does not build itself are sent to onCreateViewHolder.
 */
package com.elnovik.viewadapters.v2;

import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Creates and binds the rows of one kind of model for a list adapter, which hands a row to the
 * delegate that is for its model.
 */
public interface AdapterDelegate {

    boolean isForViewType(@NonNull Object model, int viewType);

    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

    void onBindViewHolder(@NonNull Object model, @IntRange(from = 0) int position, @NonNull RecyclerView.ViewHolder viewHolder);

    int getViewType(@NonNull Object model, @IntRange(from = 0) int position);

    /**
     * The view types this delegate can create holders for.
     */
    @NonNull
    List<Integer> getSupportedViewTypes();
}
