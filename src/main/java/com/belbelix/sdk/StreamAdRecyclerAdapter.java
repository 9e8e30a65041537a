package com.belbelix.sdk;

import android.content.Context;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belbelix.sdk.logger.Level;
import com.belbelix.sdk.logger.Logger;

/**
 * With this class StreamAdRecyclerAdapter you can easily show native ads in a grid/list
 */
public class StreamAdRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements CommonAdapter {

  /**
   * Created once per class load, so all instances post to the same looper.
   */
  private static final Handler _handler = new Handler();

  RecyclerView.Adapter<RecyclerView.ViewHolder> userAdapter;
  /**
   * Stays null if the controller constructor throws. In that case the adapter methods that use it
   * will fail.
   */
  StreamAdController instreamController = null;

  public StreamAdRecyclerAdapter(@NonNull final Context providedContext,
                                 @NonNull final RecyclerView.Adapter adapter,
                                 @Deprecated
                                 @NonNull final String appId,
                                 @NonNull final String adUnitId) {
    this.userAdapter = adapter;
    try {
      instreamController = new StreamAdController(providedContext,
          appId,
          adUnitId,
          this);
    } catch (Exception e) {
      Logger.error("Failed to initialize StreamAdRecyclerAdapter", e);
    }

    // All user change events are forwarded as a full change. The controller trims ads past the new
    // user count, and then this adapter refreshes.
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        super.onChanged();
        instreamController.notifyUserDataSetChanged();
        notifyDataSetChanged();
      }

      @Override
      public void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
      }

      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
      }

      @Override
      public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
      }

      @Override
      public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
      }
    });
  }

  class AdViewHolder extends RecyclerView.ViewHolder {
    public AdViewHolder(View itemView) {
      super(itemView);
    }
  }

  public void clear() {
    instreamController.clear();
  }

  /**
   * Ad holders are told apart from user holders by this view type in onCreateViewHolder.
   */
  @Override
  public int getAdItemViewType() {
    // Make sure this value is not conflicting with any types used in user adapter
    return Integer.MAX_VALUE;
  }

  @Override
  public int getCommonCount() {
    return userAdapter.getItemCount();
  }

  @Override
  public long getCommonItemId(int position) {
    return userAdapter.getItemId(position);
  }

  @Override
  public int getCommonItemViewType(int position) {
    return userAdapter.getItemViewType(position);
  }

  @Override
  public int getItemCount() { return instreamController.getCount(); }

  @Override
  public int getItemViewType(int position) {
    return instreamController.getItemViewType(position);
  }

  /**
   * Maps a position in this adapter to the matching position in the user's adapter
   * @param position position in this adapter
   * @return the position in the user's adapter
   */
  public int getPosition(int position) {
    return instreamController.normalizePos(position);
  }


  /**
   * Ad holders are bound by the controller. User holders get the position with the ads before it
   * subtracted.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof AdViewHolder) {
      instreamController.onBindView(holder.itemView, position);
    } else {
      userAdapter.onBindViewHolder(holder, instreamController.normalizePos(position));
    }
  }

  /**
   * The refresh is posted to run later on the handler's looper, not during the current call.
   * Exceptions from it are ignored.
   */
  @Override
  public void onCommonAdapterCountNotifyDataSetChanged() {
    _handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          StreamAdRecyclerAdapter.this.notifyDataSetChanged();
        } catch (Exception e) {
        }
      }
    });
  }

  /**
   * Any view type equal to the ad type gets an ad holder, even if the user's adapter returns that
   * same value.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    if (instreamController.adItemViewType() == viewType) {
      holder = new AdViewHolder(instreamController.onCreateView(parent));
    } else {
      holder = userAdapter.onCreateViewHolder(parent, viewType);
    }
    return holder;
  }

  /**
   * Sets the position of the first ad and the period between ads
   */
  void setFrequency(int startPosition, int frequency) {
    instreamController.setFrequency(startPosition, frequency);
  }

  /**
   * This function is used for defining the Ad's layout. User can define this layout using the
   * {@link AdLayout.BuilderWithId} class.
   * See {@link AdLayout} for information on what views user can declare in this layout.
   * @see com.belbelix.sdk.AdLayout.BuilderWithId
   * @param layout the layout created by {@link AdLayout.BuilderWithId}
   */
  void setLayout(@Nullable AdLayout.BuilderWithId layout) {
    instreamController.setLayout(layout);
  }

  void setListener(StreamAdCallback listener) {
    instreamController.setListener(listener);
  }

  void setLogger(@NonNull Level level) {
    instreamController.setLogger(level);
  }

  void setSandbox(boolean enableSandbox) {
    instreamController.setSandbox(enableSandbox);
  }

  public static final class Configuration extends AdConfiguration {

    @Nullable
    private RecyclerView.Adapter recyclerViewAdapter;
    private int frequency;
    private int startPosition;
    @Nullable
    private StreamAdCallback callback;
    @Nullable
    AdLayout.BuilderWithId adLayoutBuilder;

    protected Configuration() {
    }

    /**
     * The {@link RecyclerView.Adapter} object supplied during
     * {@link StreamAdRecyclerAdapter.Configuration.Builder}
     */
    @Nullable
    public RecyclerView.Adapter getAdapter() {
      return recyclerViewAdapter;
    }

    /**
     * The {@link StreamAdCallback} object supplied during
     * {@link StreamAdRecyclerAdapter.Configuration.Builder}
     */
    @Nullable
    public StreamAdCallback getCallback() {
      return callback;
    }

    /**
     * The frequency of the ads configured during
     * {@link StreamAdRecyclerAdapter.Configuration.Builder}
     */
    public int getFrequency() {
      return frequency;
    }

    /**
     * The starting position of the first ad configured during
     * {@link StreamAdRecyclerAdapter.Configuration.Builder}
     */
    public int getStartPosition() {
      return startPosition;
    }

    public static final class Builder extends AdConfiguration.Builder<StreamAdRecyclerAdapter.Configuration, Builder> {

      @Override
      protected Builder thisObject() {
        return this;
      }

      @Override
      protected Configuration createObject() {
        return new Configuration();
      }

      /**
       * Only the adapter is required. Frequency and start position default to 0 when they are not
       * set.
       */
      @Override
      public Configuration build() throws IllegalArgumentException {
        if (object.recyclerViewAdapter == null) {
          throw new IllegalArgumentException("RecyclerView.Adapter must be initialized");
        }

        return super.build();
      }

      /**
       * The starting position of the first ad
       *
       * @param startPosition Offset of the instream ad insertion
       */
      public Builder setStartPosition(int startPosition) {
        object.startPosition = startPosition;
        return thisObject;
      }

      /**
       * sets the ads frequency
       *
       * @param frequency Period between ads
       */
      public Builder setFrequency(int frequency) {
        object.frequency = frequency;
        return thisObject;
      }

      public Builder setAdapter(@NonNull RecyclerView.Adapter userAdapter) {
        object.recyclerViewAdapter = userAdapter;
        return thisObject;
      }

      public Builder setCallback(StreamAdCallback callback) {
        object.callback = callback;
        return thisObject;
      }

      public Builder setLayout(@NonNull AdLayout.BuilderWithId adLayoutBuilderWithId) {
        object.adLayoutBuilder = adLayoutBuilderWithId;
        return thisObject;
      }
    }
  }
}
