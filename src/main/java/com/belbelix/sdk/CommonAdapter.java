/*
 * Implemented by stream adapters; onCommonAdapterCountNotifyDataSetChanged is the single callback,
 * and the other methods are queries.
 */
package com.belbelix.sdk;

/**
 * What {@link StreamAdController} needs from a stream adapter: the wrapped user adapter's items
 * and the view type of ad rows.
 */
interface CommonAdapter {

    int getCommonCount();

    long getCommonItemId(int position);

    int getCommonItemViewType(int position);

    int getAdItemViewType();

    void onCommonAdapterCountNotifyDataSetChanged();
}
