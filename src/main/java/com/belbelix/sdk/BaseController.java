package com.belbelix.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelix.sdk.logger.Level;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.template_service.TemplateService;
import com.belbelix.sdk.ui.MatchWidthImageView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Base controller with the common methods and behaviours for loading, binding and tracking ads.
 */
public class BaseController<T extends BaseListener> implements AdLoadTask.AdLoadTaskListener {

    /**
     * One thread shared by every controller, so ad load tasks from all instances run one at a
     * time, in submission order.
     */
    public static final Executor Executor = Executors.newSingleThreadExecutor();

    /**
     * Static, so click counts are kept per ad id across all controller instances, not per
     * controller.
     */
    static ClickManager clickManager = new ClickManager();

    private static String LOGGER_ENDPOINT = System.getProperty("belbelix.loggerUrl", "https://logs.adsdk.example");

    private T _listener;

    enum Status {LOADING, IDLE, FAIL}

    @Nullable
    DeviceInfoMetaInjector deviceInfoMetaInjector;

    boolean sandbox = false;

    SoftReference<Context> softContext = null;

    /**
     * Default setting for scaling a video.
     */
    private boolean videoShouldScale = true;

    /**
     * Your provided API Key.
     */
    @NonNull
    @Deprecated
    final String apiKey;

    /**
     * Your provided Ad Unit Id.
     */
    @NonNull
    final String adUnitId;

    String mediationType;

    ImpressionManager impressionManager;

    public ImageManager imageManager;

    VideoManager videoManager;

    Status status;

    AdPooling adPooling;
    /**
     * The number of maximum clicks per Ad.
     */
    final int MAX_CLICKS;
    /**
     * The click count per Ad at which a click gets handled.
     */
    final int MIN_CLICK_TRIGGER;

    Components components;

    /**
     * Constructor
     *
     * @param apiKey  It is mandatory. You must provide an api key
     * @param adUnitId It is mandatory. You must provide an ad unit id.
     */
    BaseController(@NonNull Context context, @NonNull @Deprecated String apiKey, @NonNull String adUnitId) {
        this(context, apiKey, adUnitId, "");
    }

    BaseController(@NonNull Context context, @NonNull @Deprecated String apiKey, @NonNull String adUnitId, @Nullable String mediationType) {
        // Console logging starts silent for each new controller; setLogger raises it afterwards.
        Logger.setLocalLogLevel(Level.NONE);

        this.apiKey = apiKey;

        this.adUnitId = adUnitId;

        // A null or empty mediation type is stored as "", so isMediated() only has to test for
        // emptiness.
        if (TextUtils.isEmpty(mediationType)) {
            this.mediationType = "";
        } else {
            this.mediationType = mediationType;
        }

        // DynamicConfiguration must be initialized before the click limits and other settings
        // below are read from it.
        DynamicConfiguration.initialize(context);
        DynamicLayoutManager.initialize(context);
        impressionManager = new ImpressionManager();
        imageManager = new ImageManager(context);
        videoManager = new VideoManager(context);
        softContext = new SoftReference<>(context);
        status = Status.IDLE;
        adPooling = new AdPooling(context, adUnitId);
        MAX_CLICKS = DynamicConfiguration.getIntFallbackToDefault("general", DynamicConfiguration.Settings.maxClicks);
        MIN_CLICK_TRIGGER = DynamicConfiguration.getIntFallbackToDefault("general", DynamicConfiguration.Settings.minClickTrigger);
        // Components must exist before setupServerLogger, which reads the device info from them.
        components = new Components.Builder()
                .setDeviceInfo(new DeviceInfo(context))
                .setTemplateService(new TemplateService(context, adUnitId))
                .build();

        // The injector created here captures the sandbox flag as it is now (false), so a later
        // setSandbox call does not reach it.
        setupServerLogger(LOGGER_ENDPOINT);
    }

    static ClickManager getClickManager() {
        return clickManager;
    }

    private void setupAdChoices(@Nullable ImageView adChoices, @Nullable final AdChoices model) {
        if (adChoices == null || model == null) {
            return;
        }

        // The bundled AdChoices bitmap shows at once; a non-empty icon URL then loads over it.
        adChoices.setImageBitmap(ImageManager.getAdChoiceImage());

        if (!TextUtils.isEmpty(model.getIconUrl())) {
            imageManager.loadImageInto(model.getIconUrl(), adChoices);
        }

        adChoices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAdChoiceUrl(model.getRedirectionUrl());
            }
        });
    }

    /**
     * Method responsible for setting the data of the provided {@link BaseModel} to the provided {@link AdLayout}
     * and preparing the {@link AdLayout}
     *
     * @param adLayout {@link AdLayout}, the layout of a native ad
     * @param model    {@link BaseModel}, the data of an ad
     */
    void bindAdLayoutWithModel(@NonNull AdLayout adLayout, @NonNull BaseModel model) {
        // Replaces the context with the layout's own context, so later redirects and fullscreen
        // video start from the context that holds the ad.
        softContext = new SoftReference<>(adLayout.container.getContext());
        // Mediated ads are exempt from the AdChoices warning.
        if (!isMediated() && adLayout.adChoices == null) {
            Logger.warn("Ad layout must contains an AdChoices", "adId", model.getId(), "adUnitId", adUnitId);
        }

        if (adLayout.title != null) {
            adLayout.title.setText(model.getTitle());
        }
        if (adLayout.text != null) {
            adLayout.text.setText(model.getText());
        }
        if (adLayout.callToAction != null) {
            adLayout.callToAction.setText(model.getCallToAction());
        }
        if (adLayout.icon != null) {
            imageManager.loadImageInto(model.getIcon().getUrl(), adLayout.icon);
        }
        if (adLayout.mediaContainer != null) {
            loadMedia(adLayout.mediaContainer, model);
            adLayout.mediaContainer.requestLayout();
        }

        if (adLayout.ratings != null) {
            String ratingsUrl = model.getRatingImageUrl();
            if (!TextUtils.isEmpty(ratingsUrl)) {
                imageManager.loadImageInto(ratingsUrl, adLayout.ratings, null, false);
            } else {
                // Clears any rating image left from an ad previously bound to this view.
                adLayout.ratings.setImageBitmap(null);
            }
        }

        // Click listeners and impression observation come last, after every view has its content.
        setupAdChoices(adLayout.adChoices, model.getAdChoices());
        setupClickableViews(adLayout, model);
        observeView(adLayout, model);
    }

    /**
     * Method responsible for binding the {@link BaseModel} to the media containers defined by the provided
     * {@link RelativeLayout}
     *
     * @param mediaContainer the container where the media should be presented
     * @param model ad model
     */
    void bindModelToMediaViews(@NonNull RelativeLayout mediaContainer, @NonNull final BaseModel model) {
        if (model.hasVastTag()) {
            // Without ExoPlayer a VAST ad is shown as its static image instead.
            if (!Utils.isExoPlayerAvailable()) {
                Logger.error("Video without ExoPlayer dependency ", null, "adId", model.getId(), "adUnitId", adUnitId);
                fallbackToImage(mediaContainer, model.getImage().getUrl());
                return;
            }
            // The video view is placed in the container before the download finishes; on failure
            // it is replaced by the image.
            final VideoView videoView = new VideoView(mediaContainer.getContext());
            mediaContainer.removeAllViews();
            mediaContainer.addView(videoView);
            videoManager.requestVideo(model, new VastParseAndVideoDownloadTask.Listener() {
                @Override
                public void onSuccess(BaseModel model) {
                    final VideoModel videoModel = model.getVideo();
                    // The listener gets whatever the soft reference holds when the video is ready,
                    // which may be null by then.
                    videoView.setListener(new BelbelixVideoListener(softContext.get(), BaseController.this));
                    videoView.scaleOnLandscape(videoShouldScale);
                    videoView.playVideo(videoModel);
                }

                @Override
                public void onFailure(VastParseAndVideoDownloadTask.Exception exception) {
                    Logger.error("Failed to load Video, fallback to Image ", exception, "adId", exception.getModel().getId(), "adUnitId", adUnitId);
                    fallbackToImage(mediaContainer, model.getImage().getUrl());
                }
            }, getListener());
        } else if (model.getImage().isValid()) {
            fallbackToImage(mediaContainer, model.getImage().getUrl());
        } else {
            Logger.error("No valid media Asset", null, "adId", model.getId(), "adUnitId", adUnitId);
        }
    }

    /**
     * Method responsible for clearing the resources that there are no longer needed. Should be always called when this
     * instance is no longer needed.
     */
    public void clear() {
        imageManager.clear();
        impressionManager.clear();
        videoManager.clear();
        // After clear(), getListener() returns null until setListener is called again.
        _listener = null;
    }

    /**
     * Method responsible for populating a custom {@link View} with extra data, that correspond to the provided {@link
     * ExtraFieldModel}.
     *
     * @param view             the custom view
     * @param clientIdsMapping a map between the client and provider ids for all the defined extra fields
     * @param extraFields      the data for the extra fields
     */
    void connectExtraFieldsToView(View view, HashMap<String, Integer> clientIdsMapping, List<ExtraFieldModel> extraFields) {
        if (view != null && extraFields != null && clientIdsMapping != null) {
            for (ExtraFieldModel extraField : extraFields) {
                try {
                    // An extra field with no mapped view id unboxes null and throws; the catch
                    // skips just that field.
                    int viewId = clientIdsMapping.get(extraField.getId());
                    View target = view.findViewById(viewId);
                    if (target != null) {
                        switch (extraField.getType()) {
                            case IMAGE:
                                if (target instanceof ImageView) {
                                    imageManager.loadImageInto(extraField.getValue(), (ImageView) target);
                                }
                                break;
                            // Each field type only writes into a view of the matching kind; other
                            // targets are left unchanged.
                            case TEXT:
                                if (target instanceof TextView) {
                                    ((TextView) target).setText(extraField.getValue());
                                }
                        }
                    }
                } catch (Exception ex) {
                    // no action
                }
            }
        }
    }

    /**
     * Method responsible for creating and returning the {@link VisibilityConditions} used to decide when a view is
     * considered fully visible.
     */
    VisibilityConditions createVisibilityConditions() {
        // Visibility thresholds are read per ad unit, with defaults when the unit has none.
        return new VisibilityConditions(
                DynamicConfiguration.getIntFallbackToDefault(adUnitId, DynamicConfiguration.Settings.visibilityPercentage),
                DynamicConfiguration.getIntFallbackToDefault(adUnitId, DynamicConfiguration.Settings.visibilityMinTime));
    }

    boolean displayAd() {
        Logger.internal(Level.DEBUG, "Funnel|displayAd", "adUnitId", adUnitId);
        return true;
    }

    void fallbackToImage(@NonNull RelativeLayout mediaContainer, @NonNull final String imageUrl) {
        // Removes any earlier media, including a video view, before showing the image.
        mediaContainer.removeAllViews();
        MatchWidthImageView image = new MatchWidthImageView(mediaContainer.getContext());
        mediaContainer.addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageManager.loadImageInto(imageUrl, image);
    }

    protected String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Method responsible get fetch the {@link JSONObject} representing the layout definition of this custom native ad
     */
    JSONObject getLayout(Context context) {
        JSONObject json = null;

        // The template service layout is preferred; the static layout for the ad unit is the
        // fallback.
        if (components.getTemplateService() != null) {
            TemplateService templateService = components.getTemplateService();
            json = templateService.getCurrentLayout(context);
            if (json == null && templateService.isEnabled()) {
                // Asks for the template again so a later call can find it cached; this call still
                // returns the fallback.
                templateService.getTemplate(null, true);
                Logger.debug("getLayout couldn't find cached template. Retry to get it");
                // in that case the static layout below is used
            }
        }

        if (json == null) {
            json = DynamicLayoutManager.instance().getLayoutForAdUnitId(context, adUnitId);
        }

        // May still return null when neither source has a layout.
        if (json == null) {
            Logger.error("Cannot found layout");
        }

        return json;
    }

    /**
     * @return actual ad listener defined by clients
     */
    protected @Nullable T getListener() {
        return _listener;
    }

    protected List<BaseModel> getPoolAds() {
        return adPooling.getAds();
    }

    /**
     * Method responsible for handling clicks that occurred on any of the views involved in an add.
     *
     * @param model BaseModel
     * @param parent the parent container - must fulfill the visibility conditions, and not null
     *
     * @return if the click was handled.
     */
    boolean handleClickOnAdView(BaseModel model, @Nullable View parent) {
        // A click proceeds only if the model exists, a context is reachable, the parent meets the
        // visibility conditions, and there is a destination URL; any failing check returns false
        // before the counters change.
        Logger.internal(Level.DEBUG, "Funnel|handleClickOnAdView", "adUnitId", adUnitId);

        boolean shouldHandleClicks = true;

        if (model == null) {
            Logger.error("Could not click empty model", null, "adUnitId", adUnitId);

            shouldHandleClicks = false;
        } else if (softContext == null || softContext.get() == null) {
            Logger.error("Could not redirect to URL because Activity is not available", null, "adUnitId", adUnitId);

            shouldHandleClicks = false;
        } else if (deviceInfoMetaInjector != null) {
            deviceInfoMetaInjector.setCurrentAdId(model.getId());
        }

        if (shouldHandleClicks) {
            if (parent == null || !impressionManager.isModelConsideredVisible(model)) {
                Logger.warn(
                        "Could not perform click on view that doesn't fulfil the visibility conditions",
                        "visibilityCondition", parent == null ? "null" : createVisibilityConditions().toString(),
                        "adId", model.getId(),
                        "adUnitId", adUnitId);

                shouldHandleClicks = false;
            }
        }

        if (shouldHandleClicks) {
            String url = model.getDestinationUrl();
            if (TextUtils.isEmpty(url)) {
                Logger.error(
                        "Could not redirect to URL because: URL is empty",
                        null,
                        "adUnitId", adUnitId,
                        "adId", model.getId());

                shouldHandleClicks = false;
            }
        }

        if (!shouldHandleClicks) {
            return false;
        }

        // only the click that reaches exactly the minimum trigger count is handled
        int handleClickCount = clickManager.getHandleClickCount().inc(model.getId());

        // Only the click whose returned count equals MIN_CLICK_TRIGGER goes on. With
        // MIN_CLICK_TRIGGER = 2, counts 1 and 3 are rejected and only count 2 continues.
        if (handleClickCount < MIN_CLICK_TRIGGER) {
            // avoid clicking
            Logger.internal(Level.DEBUG, "Trigger click less times than min threshold",
                    "clicks", Integer.toString(handleClickCount), "adId", model.getId());
            return false;
        } else if (handleClickCount > MIN_CLICK_TRIGGER) {
            Logger.internal(Level.DEBUG, "Trigger click too many times without first load",
                    "clicks", Integer.toString(handleClickCount), "adId", model.getId());
            return false;
        }

        // trigger click
        int clickCount = clickManager.getLoadClickCount().inc(model.getId());

        // With MAX_CLICKS = 3, the fourth handled click is rejected. The handle count is reset so
        // the trigger sequence can start over for this ad.
        if (clickCount > MAX_CLICKS) {
            clickManager.getHandleClickCount().reset(model.getId());
            Logger.error("Trigger click above max threshold", null,
                    "adUnitId", adUnitId,
                    "clicks", Integer.toString(clickCount),
                    "adId", model.getId());
            return false;
        }


        // occurred valid click
        onAdClicked(model);

        // Both onAdClicked and the redirect run only after all checks and both counters pass.
        return Utils.redirectUser(softContext.get(), model.getDestinationUrl(), model.getClickUrls(), model.getTrackers(), getListener(), model, model != null ? model.provider : null);
    }

    /**
     * Called by {@link ImpressionManager} when an impression is considered as registered.
     *
     * @param adView      the ad view that got registered
     * @param model BaseModel
     */
    void impressionRegistered(@Nullable View adView, BaseModel model) {
        // Tags server logs with the ad that has just registered an impression.
        if (deviceInfoMetaInjector != null && model != null) {
            deviceInfoMetaInjector.setCurrentAdId(model.getId());
        }

        boolean removeAdFromPoolListOnViewImpression = DynamicConfiguration.getBoolean(
                "general", DynamicConfiguration.Settings.removeFromAdPoolOnViewImpression, false);

        boolean modelHasVast = false;
        if (!TextUtils.isEmpty(model.getVastTag()) && Utils.isExoPlayerAvailable()) {
            modelHasVast = true;
        }

        // Ads without playable video always leave the pool on impression. Video ads leave only
        // when removeFromAdPoolOnViewImpression is true.
        boolean removeFromPool = (model != null && !modelHasVast) || (removeAdFromPoolListOnViewImpression && modelHasVast);
        if (removeFromPool) {
            adPooling.removeFromPool(model);
        }

        T listener = getListener();

        if (listener != null) {
            listener.onAdImpression();
        }

        Logger.internal(Level.DEBUG, "Funnel|onImpressionRegistered", "adId", model.getId(), "adUnitId", adUnitId);
    }

    public boolean isMediated() {
        return !TextUtils.isEmpty(mediationType);
    }

    void loadAd() {
        loadAd(1, true);
    }

    void loadAd(int numberOfAds, boolean preloading) {
        List<BaseModel> poolAds = getPoolAds();
        // The pool is used only when it holds strictly more than bufferMin ads. With bufferMin =
        // 0, one pooled ad is enough and no request is sent.
        if (poolAds.size() > DynamicConfiguration.getIntFallbackToDefault(adUnitId,
                DynamicConfiguration.Settings.bufferMin)) {
            onLoadAdDone(preloading, poolAds);
            Logger.internal(Level.DEBUG, "Funnel|LoadAds but pool isn't empty", "adUnitId", adUnitId);
        } else {
            try {
                // A request starts from IDLE or FAIL. LOADING blocks overlapping requests, and
                // after FAIL the next call may send a new request.
                if ((status != Status.LOADING) && (numberOfAds >= 1)) {
                    BaseAdRequest adForRequest = new BaseAdRequest(adUnitId,
                            components.getDeviceInfo(),
                            mediationType,
                            sandbox,
                            numberOfAds,
                            preloading);
                    AdLoadTask task = new AdLoadTask(components, apiKey, adForRequest, this, softContext.get());
                    // The status is set before execution, so a second call made while this task is
                    // queued does not start another request.
                    status = Status.LOADING;
                    // From API 11, the shared single-thread executor is used explicitly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        task.executeOnExecutor(Executor);
                    else {
                        task.execute();
                    }
                }
            } catch (Exception e) {
                // Only exceptions thrown while building or starting the task reach here; failures
                // inside the task come back through onLoadAdFailure.
                status = Status.FAIL;
                Logger.error("Could not load Ad for adUnitId", e, "adUnitId", adUnitId);
            }
        }
    }

    public void loadAdChoiceUrl(String url) {
        // A missing context or no activity to handle the URL is caught and logged instead of
        // crashing the click.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            softContext.get().startActivity(intent);
            Logger.internal(Level.DEBUG, "Redirect to adChoice Url", "url", url);
        } catch (Exception e1) {
            Logger.error("Fail to open adChoice redirection url", e1);
        }
    }

    void loadFullscreenVideo(VideoModel videoModel) {
        loadFullscreenVideo(null, videoModel);
    }

    void loadFullscreenVideo(VideoView targetVideoView, VideoModel videoModel) {
        if (videoModel == null) {
            Logger.error("Open fullscreen without model", null, "adUnitId", adUnitId);

        } else {
            Context context = softContext.get();
            if (context != null) {
                // Handed to VideoActivity through static weak references, so the activity sees
                // them only while they are still reachable elsewhere.
                VideoActivity.videoModel = new WeakReference<>(videoModel);

                if (targetVideoView != null) {
                    VideoActivity.smallScreenVideoView = new WeakReference<>(targetVideoView);
                } else {
                    // Clears any small-screen view left by an earlier fullscreen launch.
                    VideoActivity.smallScreenVideoView = null;
                }

                context.startActivity(new Intent(context, VideoActivity.class));
            }
        }
    }

    public void loadMedia(@NonNull RelativeLayout mediaContainer, @NonNull BaseModel model) {
        if (model == null) {
            Logger.error("Invalid BaseModel", null, "adUnitId", adUnitId);
            return;
        }
        bindModelToMediaViews(mediaContainer, model);
    }

    /**
     * Method responsible for configuring the provided {@link AdLayout} and {@link BaseModel} into the
     * {@link ImpressionManager} for observing if it is shown.
     *
     * @param adLayout the {@link AdLayout} of the native ad
     * @param model   the data of an ad
     */
    @VisibleForTesting
    void observeView(@NonNull AdLayout adLayout, @NonNull BaseModel model) {
        try {
            impressionManager.observeView(this, model, adLayout.container, createVisibilityConditions());
            Logger.internal(Level.DEBUG, "Funnel|bindAdModel2AdView",
                    "adId", model.getId(),
                    "adUnitId", adUnitId);
        } catch (Exception e) {
            Logger.internal(Level.ERROR, "Fail to observe View",
                    e,
                    "adId", model.getId(),
                    "adUnitId", adUnitId);
        }
    }

    /**
     * Empty hook called for each accepted click, just before the redirect.
     */
    void onAdClicked(@NonNull BaseModel model) {}

    void onLoadAdDone(boolean preloading, List<BaseModel> ads) {
        Logger.internal(Level.DEBUG, "Funnel|onLoadAdDone", "adUnitId", adUnitId);
        // displayAd runs only when the flag is false; onLoadAdSuccess passes the request's
        // preLoading value here.
        if (!preloading) {
            displayAd();
        }
    }

    void onLoadAdFail(BaseAdRequest adForRequest, AdError adError, Exception e) {
        // The request JSON is logged only when there is an error object. The listener is told in
        // every case, even with a null error.
        if (adError != null) {
            String requestString = "";
            try {
                requestString = adForRequest.getJsonObject().toString();
            } catch (Exception ex) {
                // do nothing
            }
            Logger.error("onLoadAdFail", e,
                    "request", requestString ,
                    "adError", adError.toString(),
                    "adUnitId", adUnitId);
        }

        T listener = getListener();
        if (listener != null) {
            listener.onAdError(adError);
        }
    }

    @Override
    public final void onLoadAdFailure(BaseAdRequest adForRequest, AdError adError, Exception e) {
        // FAIL marks the last request as failed; a later loadAd call may send a new request.
        status = Status.FAIL;

        onLoadAdFail(adForRequest, adError, e);
    }

    @Override
    public final void onLoadAdSuccess(BaseAdRequest adForRequest, final BaseAdResponse response) {
        // Reset first, so loadAd can start another request even when this response turns out to be
        // empty.
        status = Status.IDLE;

        if ((response == null) || (response.getJSONSlots() == null) ||
                (response.getJSONSlots().length() == 0)) {
            onLoadAdFail(adForRequest, AdError.GENERIC, new Exception("Null Response OR Response without a slot"));
            Logger.warn("Load ads list is empty", "adUnitId", adUnitId);
        } else {
            List<BaseModel> ads = new ArrayList<>();
            int numberOfAds = response.getJSONSlots().length();
            for (int index = 0; index < numberOfAds; index++) {
                // Invalid slots are logged and dropped; only valid models reach the pool and
                // onLoadAdDone.
                BaseModel model = new BaseModel(response.getJSONSlots().optJSONObject(index), response.getRequestId());
                if (model.isValid()) {
                    ads.add(model);
                    // When preloadVast is on, video is fetched as soon as the ad loads, before it
                    // is shown.
                    if (DynamicConfiguration.getBoolean("general", DynamicConfiguration.Settings.preloadVast)) {
                        videoManager.requestVideo(model, null, getListener());
                    }
                } else {
                    Logger.warn("AdModel is not valid","adId", model.getId(), "adUnitId", adUnitId);
                }
            }

            adPooling.addToPool(ads);

            onLoadAdDone(adForRequest.preLoading, ads);
        }
    }

    /**
     * Removes only the first pooled ad with a matching id; a null adId throws.
     */
    void removeFromAdPool(String adId) {
        List<BaseModel> ads = adPooling.getAds();
        for (BaseModel ad : ads) {
            if (adId.equals(ad.getId())) {
                adPooling.removeFromPool(ad);
                break;
            }
        }
    }

    /**
     * Sets the {@link T} callback for receiving events.
     *
     * @param listener for receiving {@link T} events
     */
    public void setListener(T listener) {
        this._listener = listener;
    }

    /**
     * Set console logging to more verbose mode. Useful for debugging (default is {@code NONE}).
     *
     * @param logLevel for console logging (e.g. Level.DEBUG)
     */
    public void setLogger(@NonNull Level logLevel) {
        Logger.setLocalLogLevel(logLevel);
    }

    /**
     * In order to test your integration you can set this flag to true, to make sure you will get sandbox test ads. Do
     * not forget to change it to false before release.
     *
     * @param isSandbox boolean
     */
    public void setSandbox(boolean isSandbox) {
        this.sandbox = isSandbox;
    }

    /**
     * Method responsible for setting the {@link View.OnClickListener} to all the clickable
     * {@link android.view.View}s of the ad.
     *
     * @param adLayout the {@link AdLayout} of the custom native ad
     * @param model   the data model of an ad
     */
    @VisibleForTesting
    void setupClickableViews(@NonNull AdLayout adLayout, @NonNull final BaseModel model) {
        // Every clickable view reports the container as its parent, so the container's visibility
        // decides whether the click counts.
        for (View clickableView : adLayout.clickableViews) {
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClickOnAdView(model, adLayout.container);
                }
            });
        }
    }

    @VisibleForTesting
    void setupServerLogger(@NonNull String endpoint) {
        int batchSize = DynamicConfiguration.getIntFallbackToDefault("general",
                DynamicConfiguration.Settings.loggerBatchSize);
        long batchTimeout = DynamicConfiguration.getIntFallbackToDefault("general",
                DynamicConfiguration.Settings.loggerBatchTimeout);
        String logLevelStr = DynamicConfiguration.getString("general",
                DynamicConfiguration.Settings.logger);

        // An empty configured level falls back to the default string. If neither parses, no server
        // logger is set up and the injector stays null.
        if (TextUtils.isEmpty(logLevelStr)) {
            logLevelStr = DynamicConfiguration.getDefaultString(DynamicConfiguration.Settings.logger);
        }
        Level logLevel = Level.parse(logLevelStr);
        if(logLevel != null) {
            deviceInfoMetaInjector = new DeviceInfoMetaInjector(adUnitId, components.getDeviceInfo(), sandbox);
            Logger.setupServer(endpoint, logLevel, batchTimeout, batchSize, deviceInfoMetaInjector);
        }
    }

    /**
     * Method responsible for setting whether the {@link #loadMedia(RelativeLayout, BaseModel)}
     * method scales the video on landscape mode.
     *
     * @param shouldScale <code>true</code>, if the downloaded video should be scaled on landscape mode; <code>false</code>
     *                    otherwise
     */
    public void videoShouldScale(boolean shouldScale) {
        videoShouldScale = shouldScale;
    }

}
