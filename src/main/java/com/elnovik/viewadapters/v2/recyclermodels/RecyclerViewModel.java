/*
 * Base class for one list row that holds its model and context and supplies the view type and
 * binding. It also provides identity and content checks a list can use when diffing. Two rows
 * count as the same item when they share a class and an item id. They have the same content when,
 * in addition, they hold the very same model object.
 */
package com.elnovik.viewadapters.v2.recyclermodels;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of a list: the model it shows, its view type, and how it binds its view holder.
 */
public abstract class RecyclerViewModel<M, VH> {
    protected final Context context;
    protected M model;

    public RecyclerViewModel(Context context, M model) {
        this.context = context;
        this.model = model;
    }

    public M getModel() {
        return model;
    }

    public abstract void onBindViewHolder(VH holder, int position);

    public abstract int getItemType();

    public long getItemId() {
        // Subclasses that don't override this all return NO_ID, so any two rows of such a class
        // count as the same item.
        return RecyclerView.NO_ID;
    }

    public boolean isSameModelClass(RecyclerViewModel other) {
        return other != null && other.getClass() == getClass();
    }

    public boolean isSameItem(RecyclerViewModel other) {
        return isSameModelClass(other) && other.getItemId() == getItemId();
    }

    public boolean isSameContent(RecyclerViewModel other) {
        // The models are compared by reference, so an equal but separate model object counts as
        // changed.
        return isSameItem(other) && other.model == model;
    }
}
