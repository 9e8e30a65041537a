package com.belbelix.sdk;

import android.content.Context;
import android.database.DataSetObserver;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.belbelix.sdk.logger.Level;
import com.belbelix.sdk.logger.Logger;

/**
 * BaseAdapter that wraps the user's adapter and puts ads between its items. Positions given to
 * this adapter include the ads, and normalizePos maps them back to the user's own index.
 */
public class StreamAdBaseAdapter extends BaseAdapter implements CommonAdapter {

    /**
     * The controller that places ads among the items of the {@code BaseAdapter}
     * (null if its initialization failed).
     */
    protected StreamAdController instreamController = null;
    /**
     * The User's Adapter
     */
    private BaseAdapter userAdapter = null;

    /**
     * Constructs a new instance of StreamAdBaseAdapter with a user's {@code BaseAdapter}.
     *
     * @param context     the context
     * @param adapter     the base adapter
     * @param publisherId the publisher id
     * @param placementId the placement id
     */
    public StreamAdBaseAdapter(Context context, BaseAdapter adapter, String publisherId, String placementId) {
        userAdapter = adapter;
        try {
            // If creating the controller fails, instreamController stays null, and the methods
            // that use it will then throw.
            instreamController = new StreamAdController(context, publisherId, placementId, this);
        } catch (Exception e) {
            Logger.error("Failed to initialize StreamAdController", e);
        }

        // Passes the user adapter's data changes on; the controller is updated first so the new
        // count and ad positions are ready before the views refresh.
        adapter.registerDataSetObserver(new DataSetObserver() {

            /**
             * We should notice {@link StreamAdBaseAdapter} when userAdapter's data set change.
             */
            @Override
            public void onChanged() {
                instreamController.notifyUserDataSetChanged();
                StreamAdBaseAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                StreamAdBaseAdapter.this.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Does nothing; the list view is not needed.
     */
    public void setListView(AbsListView v) {
    }

    void setSandbox(boolean sandbox) {
        instreamController.setSandbox(sandbox);
    }

    public int getCommonCount() {
        return userAdapter.getCount();
    }

    /**
     * Called back from the controller. Any exception from the refresh is swallowed.
     */
    public void onCommonAdapterCountNotifyDataSetChanged() {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public long getCommonItemId(int position) {
        return userAdapter.getItemId(position);
    }

    public int getCommonItemViewType(int position) {
        return userAdapter.getItemViewType(position);
    }

    /**
     * The user's view types are 0 to n-1, so n is the first free type; for 3 user types the ad
     * type is 3.
     */
    public int getAdItemViewType() {
        return userAdapter.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return instreamController.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the user's item; if the position belongs to an ad, the result depends on what
        // normalizePos returns for it.
        return userAdapter.getItem(instreamController.normalizePos(position));
    }

    @Override
    public long getItemId(int position) {
        return instreamController.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return instreamController.getItemViewType(position);
    }

    /**
     * Get the real position of the user's {@code AdapterView} (ListView / GridView)
     *
     * @param position the position to change
     * @return the real position by the user's perspective
     */
    public int getPosition(int position) {
        return instreamController.normalizePos(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view can be reused only within the same view type, so a non-null convertView
        // here is already an ad view.
        if (getItemViewType(position) == instreamController.adItemViewType()) {
            if (convertView == null) {
                convertView = instreamController.onCreateView(parent);
            }
            instreamController.onBindView(convertView, position);
            return convertView;
        } else {
            // The user's adapter sees only its own index and never sees ad rows.
            position = instreamController.normalizePos(position);
            return userAdapter.getView(position, convertView, parent);
        }
    }

    /**
     * One view type more than the user's adapter, for the ads.
     */
    @Override
    public int getViewTypeCount() {
        return userAdapter.getViewTypeCount() + 1;
    }

    /**
     * Sets whether video ads should scale.
     *
     * @param videoShouldScale The video should scale.
     */
    public void videoShouldScale(boolean videoShouldScale) {
        instreamController.videoShouldScale(videoShouldScale);
    }

    void setFrequency(int frequency, int startPosition) {
        instreamController.setFrequency(startPosition, frequency);
    }

    void setLogger(@NonNull Level level) {
        instreamController.setLogger(level);
    }

    void setListener(StreamAdCallback cb) {
        instreamController.setListener(cb);
    }

    void setLayout(@Nullable AdLayout.BuilderWithId layout) {
        instreamController.setLayout(layout);
    }

    public void clear() {
        instreamController.clear();
    }

    public static final class Configuration extends AdConfiguration {
        @Nullable
        AdLayout.BuilderWithId adLayoutBuilder;
        @Nullable
        private StreamAdCallback callback;
        @Nullable
        private BaseAdapter baseAdapter;
        private int frequency;
        private int startPosition;

        protected Configuration() {
        }

        @Nullable
        public BaseAdapter getAdapter() {
            return baseAdapter;
        }

        @Nullable
        public StreamAdCallback getCallback() {
            return callback;
        }

        public int getFrequency() {
            return frequency;
        }

        public int getStartPosition() {
            return startPosition;
        }

        public final static class Builder extends AdConfiguration.Builder<Configuration, Builder> {
            @Override
            protected Builder thisObject() {
                return this;
            }

            @Override
            protected Configuration createObject() {
                return new Configuration();
            }

            /**
             * The callback
             *
             * @param callback the given {@link StreamAdCallback}
             * @return the builder
             */
            public Builder setCallback(StreamAdCallback callback) {
                object.callback = callback;
                return this;
            }

            /**
             * The adapter that will be used for instream ads.
             *
             * @param baseAdapter user's baseAdapter
             * @return the builder
             */
            public Builder setAdapter(@NonNull BaseAdapter baseAdapter) {
                object.baseAdapter = baseAdapter;
                return this;
            }

            /**
             * The frequency of an advertisement.
             *
             * @param frequency the frequency
             * @return the builder
             */
            public Builder setFrequency(int frequency) {
                object.frequency = frequency;
                return this;
            }

            /**
             * The layout of the Builder
             *
             * @param adLayoutBuilder Used to create a custom ad layout.
             * @return The builder instance.
             */
            public Builder setLayout(@NonNull AdLayout.BuilderWithId adLayoutBuilder) {
                object.adLayoutBuilder = adLayoutBuilder;
                return this;
            }

            /**
             * The start position of an adapter to show the first ad
             *
             * @param startPosition the item index of the adapter.
             * @return the builder
             */
            public Builder setStartPosition(int startPosition) {
                object.startPosition = startPosition;
                return this;
            }

            @Override
            public Configuration build() throws IllegalArgumentException {
                // The adapter is the only required field; frequency and start position stay 0 if
                // they are never set.
                if (object.baseAdapter == null) {
                    throw new IllegalArgumentException("BaseAdapter must be initialized");
                }
                return super.build();
            }
        }
    }
}
