/*
 * Places native ads among a host adapter's items at positions set by a start offset and a period,
 * mapping each list position to a placed ad or to the matching user item. Loaded ads wait in a
 * FIFO pool. Asking for the view type of an ad position moves one ad into a sorted position map,
 * and a low pool triggers another request. That map drives the item count, ids and position
 * translation, and it is trimmed when user data or layout settings change. Ad views come from a
 * StreamView, either set through setLayout or built from the configured layout after the first
 * load.
 */
package com.belbelix.sdk;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.belbelix.sdk.logger.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TreeMap;

public class StreamAdController extends BaseController<StreamAdCallback> {

    /* Configuration values from dynamic config which are used by this controller */
    Integer adReqSlotsMax = null;
    Integer adReqSlotsMin = null;
    Integer adReqSlotsDecrease = null;
    /**
     * Batch size for the next ad request. updateConfigValues resets it to adReqSlotsMax,
     * requestAds caps it, each successful load lowers it by adReqSlotsDecrease, and a failed load
     * sets it to -1.
     */
    Integer slotsToRequest = null;

    /**
     * Position of the first ad slot; positions below it never hold ads.
     */
    int adsStart = 1;
    /**
     * Distance between consecutive ad positions, counting the ad itself: setFrequency(1, 4) stores
     * 5, which gives ad positions 1, 6, 11. A value of 0 means only the single slot at adsStart.
     */
    int adsFreq = 5;

    CommonAdapter commonAdapter;

    /**
     * Maps an adapter position to the ad placed there. It is kept sorted so that subMap can count
     * the ads that come before a position.
     */
    TreeMap<Integer, BaseModel> nativeAdMap = new TreeMap<>();
    /**
     * Loaded ads not yet placed, handed out in arrival order.
     */
    Queue<BaseModel> nativeAdPool = new LinkedList<>();
    StreamView streamView = null;

    StreamAdController(@NonNull final Context context,
                       @Deprecated
                       @NonNull final String appId,
                       @NonNull final String adUnitId,
                       @NonNull final CommonAdapter commonAdapter) {
        super(context, appId, adUnitId);

        this.commonAdapter = commonAdapter;
        updateConfigValues();

        slotsToRequest = adReqSlotsMax;
    }

    public int adItemViewType() {
        return commonAdapter.getAdItemViewType();
    }

    @Override
    public void clear() {
        super.clear();
        if (nativeAdMap != null) {
            nativeAdMap.clear();
        }
        if (nativeAdPool != null) {
            nativeAdPool.clear();
        }
        if (streamView != null) {
            streamView.clear();
        }
    }

    @Override
    public VisibilityConditions createVisibilityConditions() {
        return new VisibilityConditions(
                DynamicConfiguration.getInt(adUnitId, DynamicConfiguration.Settings.visibilityPercentage, 50).intValue(),
                DynamicConfiguration.getIntFallbackToDefault(adUnitId, DynamicConfiguration.Settings.visibilityMinTime).intValue()
        );
    }

    /**
     * Estimates from the user item count how many ads the list needs: with 20 items, adsStart 1
     * and adsFreq 5 it gives (20 - 1 - 2) / 5 + 1 = 4. With adsFreq 0 it is 1.
     */
    int getAdsCountToFillList() {
        return adsFreq == 0 ? 1 : (commonAdapter.getCommonCount() - adsStart - 2) / adsFreq + 1;
    }

    /**
     * @return Number of items in the list: the user's items plus the placed ads
     */
    public int getCount() {
        // The total grows only as ads are moved into the map, not when they are loaded.
        return commonAdapter.getCommonCount() + nativeAdMap.size();
    }

    public long getItemId(int position) {
        // Ad rows report id -1; other rows report the user's id at the translated position.
        return isAdSlot(position) ? -1 : commonAdapter.getCommonItemId(normalizePos(position));
    }

    public int getItemViewType(int position) {
        // Uses isValidAdSlot rather than isAdSlot, so asking the type of an ad position is what
        // places a pooled ad there. onBindView relies on this having happened first.
        return isValidAdSlot(position) ? adItemViewType() : commonAdapter.getCommonItemViewType(normalizePos(position));
    }

    @Override
    boolean handleClickOnAdView(final BaseModel model, final View view) {
        // Takes the video path only when the ad has a VAST tag, the general list-video setting is
        // on and the clicked view holds no inline video view; the ad then plays full screen
        // instead of getting normal click handling.
        if (model.hasVastTag()
                && DynamicConfiguration.getBoolean("general", DynamicConfiguration.Settings.videoSupportOnList, false)
                && !streamView.containsVideoView(view)) {

            videoManager.requestVideo(model, new VastParseAndVideoDownloadTask.Listener() {
                @Override
                public void onFailure(@NonNull VastParseAndVideoDownloadTask.Exception e) {
                    StreamAdController.super.handleClickOnAdView(model, view);

                    Logger.error("Fail to load Video for List", e);
                }

                @Override
                public void onSuccess(@NonNull BaseModel model) {
                    loadFullscreenVideo(model.getVideo());
                }
            }, getListener());

            // Returns at once. The outcome arrives later through the listener, and a failed video
            // falls back to normal click handling.
            return true;
        } else {

            // Pauses any inline video before the normal click handling runs.
            if (model.hasVastTag()) {
                final VideoModel video = model.getVideo();
                if (video != null) {
                    video.needToPause();
                }
            }

            /*
             * Handle view.onClick if list already contains a video view
             * or if video support is explicitly disabled or if ad has no Vast tag
             */
            return super.handleClickOnAdView(model, view);
        }
    }

    boolean isAdSlot(int position) {
        return nativeAdMap.containsKey(position);
    }

    boolean isValidAdSlot(int position) {
        final boolean isAdPosition;
        // With adsFreq 0 only adsStart itself is an ad position. Otherwise every adsFreq-th
        // position from adsStart is one, so with adsStart 1 and adsFreq 5, position 11 matches and
        // 12 does not.
        if (adsFreq == 0) {
            isAdPosition = (position - adsStart) == 0;
        } else {
            isAdPosition = position >= adsStart && (position - adsStart) % adsFreq == 0;
        }

        // The position equal to the user count plus getAdsCountToFillList never gets an ad; with
        // 20 items and the values above, that is position 24.
        if (position == commonAdapter.getCommonCount() + getAdsCountToFillList()) return false;

        // Places an ad lazily. If the pool is empty, the slot stays empty and the position is
        // treated as a user item.
        if (isAdPosition && !nativeAdMap.containsKey(position)) {
            moveAdFromPoolToList(position);
        }


        return isAdPosition && nativeAdMap.containsKey(position);
    }

    /**
     * Moves the oldest pooled ad to the position and refreshes the host. The pool is checked
     * afterwards, so a request goes out whenever it is at or below adReqSlotsMin, even when
     * nothing was moved.
     */
    void moveAdFromPoolToList(int position) {

        if (!nativeAdPool.isEmpty()) {
            BaseModel nativeModel = nativeAdPool.poll();
            nativeAdMap.put(position, nativeModel);
            updateVisibleAds();

            Logger.debug("Funnel|moveAdFromPoolToList", "position",
                    Integer.toString(position), "model", nativeModel.getId());
        }

        if (nativeAdPool.size() <= adReqSlotsMin) {
            requestAds();
        }
    }

    /**
     * Subtracts the ads placed strictly before the position: with ads at 1 and 6, position 8 maps
     * to user position 6.
     */
    int normalizePos(int position) {
        // positions before adsStart never hold ads, so they need no adjustment
        return nativeAdMap.size() == 0 || position < adsStart ? position : position - nativeAdMap.subMap(0, position).size();
    }

    public void notifyUserDataSetChanged() {
        try {
            // Keeps only the ads at positions up to the new user count, so a shrunk list drops ads
            // beyond it. If building the trimmed copy throws, every placed ad is dropped.
            nativeAdMap = new TreeMap<>(nativeAdMap.subMap(0, commonAdapter.getCommonCount() + 1));
        } catch (Exception e) {
            nativeAdMap.clear();
        }
    }

    public void onBindView(@NonNull View rootView, int position) {
        if (isAdSlot(position)) { // isValidAdSlot should have already been called

            BaseModel model = nativeAdMap.get(position);

            // A view tagged "video_view" inside the ad layout shows this model's video.
            VideoView videoView = rootView.findViewWithTag("video_view");
            if (videoView != null) videoView.updateUI(model.getVideo());

            // onCreateView stores the AdLayout as the root's tag; a root without it is only
            // logged.
            AdLayout adLayout = (AdLayout) rootView.getTag();
            if (adLayout == null) {
                Logger.error("StreamAdController Fail to bindView", null,
                        "adId", model.getId(),
                        "position", Integer.toString(position));
            } else {
                streamView.onBindAdLayout(adLayout, model);
                bindAdLayoutWithModel(adLayout, model);
            }
        }
    }

    public View onCreateView(@Nullable ViewGroup parent) {
        View root;
        AdLayout adLayout = streamView.onCreateAdLayout(parent);
        // If the StreamView cannot build a layout, an empty View is returned so the holder still
        // has a view; onBindView then finds no tag and only logs.
        if (adLayout == null) {
            Logger.error("StreamAdController | Could not create view");
            root = new View(parent.getContext());
        } else {
            // The tag lets onBindView and containsVideoView recover the AdLayout from the row's
            // view.
            adLayout.container.setTag(adLayout);
            adLayout.container.setContentDescription("StreamContainer");
            root = adLayout.container;
        }
        return root;
    }

    @Override
    void onLoadAdDone(boolean preloading, @Nullable List<BaseModel> models) {
        super.onLoadAdDone(preloading, models);

        // A layout set through setLayout before the first load is kept; otherwise one is built
        // from the layout for this context.
        if (streamView == null) {
            streamView = new StreamDynamicView(
                    this, getLayout(softContext.get())
            );
        }

        if (models != null) {
            for (BaseModel model : models) {
                nativeAdPool.add(model);
            }
        }

        // updateConfigValues resets slotsToRequest to adReqSlotsMax, so after the next line each
        // successful load leaves it at adReqSlotsMax minus adReqSlotsDecrease, but never below 1.
        updateConfigValues();
        updateVisibleAds();

        slotsToRequest = Math.max(slotsToRequest - adReqSlotsDecrease, 1);

        final StreamAdCallback listener = getListener();
        if (listener != null) listener.onAdLoaded();
    }

    @Override
    void onLoadAdFail(BaseAdRequest adRequest, @NonNull AdError error,
                      @NonNull Exception e) {
        super.onLoadAdFail(adRequest, error, e);
        // requestAds takes the minimum with this value, so it stays -1 there until
        // updateConfigValues resets it.
        slotsToRequest = -1;
    }

    void requestAds() {
        if (TextUtils.isEmpty(adUnitId)) {
            Logger.error("The adUnitId is missing.");
            return;
        }

        // Requests the ads still needed, at least adReqSlotsMin and at most the current batch
        // size. Needing 4 with 1 placed, with a minimum of 2 and a batch size of 5, gives
        // min(max(3, 2), 5) = 3.
        slotsToRequest = Math.min(
                Math.max(getAdsCountToFillList() - nativeAdMap.size(), adReqSlotsMin),
                slotsToRequest);

        loadAd(slotsToRequest, true);
    }

    /**
     * @see StreamAdRecyclerAdapter#setFrequency(int, int)
     */
    public void setFrequency(int startPosition, int frequency) {
        // A negative start leaves both values unchanged. A valid start with a negative frequency
        // changes only adsStart and does not re-read configuration.
        if (startPosition >= 0) {
            adsStart = startPosition;

            if (frequency < 0) {
                Logger.warn("Failed to set frequency: value was negative. The default value " + adsFreq + " was used instead");
            } else {

                if (frequency == 0) {
                    adsFreq = 0;
                } else {
                    // Stored one larger, so adsFreq counts the ad as well as the user items
                    // between ads.
                    adsFreq = frequency + 1;
                }

                updateConfigValues();
            }
        } else {
            Logger.warn("Failed to set starting position: value was negative. The default value " + adsStart + " was used instead");
        }
    }

    /**
     * @see StreamAdRecyclerAdapter#setLayout(AdLayout.BuilderWithId)
     */
    public void setLayout(@Nullable final AdLayout.BuilderWithId adLayoutBuilder) {
        if (adLayoutBuilder == null) {
            throw new IllegalArgumentException("AdLayoutBuilder must be initialized");
        }

        // Replaces any layout, including one built after a load.
        streamView = new StreamXMLView(this, adLayoutBuilder);
    }

    void updateConfigValues() {
        Integer previousAdsStart = adsStart;
        Integer previousAdsFreq = adsFreq;

        adReqSlotsMax = DynamicConfiguration.getInt(adUnitId, DynamicConfiguration.Settings.slotsMax, adReqSlotsMax);
        adReqSlotsMin = DynamicConfiguration.getInt(adUnitId, DynamicConfiguration.Settings.slotsMin, adReqSlotsMin);
        adReqSlotsDecrease = DynamicConfiguration.getInt(adUnitId, DynamicConfiguration.Settings.slotsDecrease, adReqSlotsDecrease);

        adsStart = DynamicConfiguration.getInt(adUnitId, DynamicConfiguration.Settings.positionStart, adsStart);
        // Configuration holds the user-facing period, so the stored value is passed in with 1
        // subtracted and 1 is added back to the result.
        adsFreq = DynamicConfiguration.getInt(adUnitId, DynamicConfiguration.Settings.positionFreq, adsFreq - 1) + 1;

        slotsToRequest = adReqSlotsMax;

        // A changed start or period invalidates every placed position, so the map is emptied and
        // the host is refreshed. Pooled ads remain.
        if (previousAdsStart != adsStart || previousAdsFreq != adsFreq) {
            nativeAdMap.clear();
            updateVisibleAds();
        }
    }

    void updateVisibleAds() {
        // StreamAdRecyclerAdapter posts notifyDataSetChanged to a handler, so the refresh runs
        // after the current call.
        commonAdapter.onCommonAdapterCountNotifyDataSetChanged();
    }
}
