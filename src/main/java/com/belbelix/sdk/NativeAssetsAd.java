package com.belbelix.sdk;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.belbelix.sdk.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * <p>
 * This class is responsible for the user interactions and the view events of
 * Native Assets ads. Native Assets ads don't impose a specific view to be rendered.
 * User can create his favorite ad view layout and bind it with this class.
 * <p/>
 * Use {@link #loadAd()} to request ads. After {@link NativeAssetsAdCallback#onAdLoaded} event is triggered,
 * a list of {@link NativeAssets} is available.
 * <p/>
 * Then, after the UI for one ad is ready you can use {@link #bindView(AdLayout, NativeAssets)}
 * with {@link NativeAssetsAd} instance.
 */

@SuppressWarnings("WeakerAccess")
public class NativeAssetsAd extends BaseController<NativeAssetsAdCallback> {

    /**
     * View - NativeAssets model map
     */
    WeakHashMap<NativeAssets, View> model2view = new WeakHashMap<>();

    NativeAssetsAd(Context context, String appId, String adUnitId) {
        super(context, appId, adUnitId);
    }

    @Deprecated
    NativeAssetsAd(Context context, String appId, String adUnitId, String mediationType) {
        super(context, appId, adUnitId, mediationType);
    }

    /**
     * Binds a view to a specific NativeAssets instance that has already
     * being retrieved from {@link NativeAssetsAdCallback#onAdLoaded(NativeAssetsAd, List)}
     *
     * @param containerView The view to bind the assets to.
     * @param model         The nativeAssets to be bound.
     */

    public void bindView(@NonNull AdLayout containerView, @NonNull NativeAssets model) {
        // Registration must happen here; handleClick only works for models passed through
        // bindView.
        model2view.put(model, containerView.container);
        bindAdLayoutWithModel(containerView, model);
    }

    @Override
    public void clear() {
        super.clear();
        model2view.clear();
    }

    /**
     * Call this method to handle a click on an ad that was bound with
     * {@link #bindView(AdLayout, NativeAssets)}.
     */
    public void handleClick(NativeAssets specificModel) {


        View view = model2view.get(specificModel);
        if (view != null) {
            handleClickOnAdView(specificModel, view);

        } else {
            Logger.error("Ad could not be clicked. Have you invoked bindView with the container view?");
        }

    }

    @Override
    public void impressionRegistered(View view, BaseModel specificModel) {

        super.impressionRegistered(view, specificModel);
    }

    @Override
    public void loadAd() {
        super.loadAd(1, true);
    }

    /**
     * @param count the number of ads to be loaded
     */
    public void loadAds(int count) {
        // The count is passed through unchecked.
        super.loadAd(count, true);
    }

    public void loadIcon(NativeAssets model, ImageView destination) {
        // Models without an icon are skipped.
        if (model.getIcon() == null) {
            return;
        }
        imageManager.loadImageInto(model.getIcon().getUrl(), destination);
    }


    @Override
    void onLoadAdDone(boolean preloading, List<BaseModel> models) {

        super.onLoadAdDone(preloading, models);

        // Wraps every loaded model, so the host gets fresh NativeAssets objects on each load.
        List<NativeAssets> adModelsAssets = new ArrayList<>();

        for (BaseModel model : models) {
            adModelsAssets.add(new NativeAssets(model));
        }

        NativeAssetsAdCallback listener = getListener();
        if (listener != null) {
            listener.onAdLoaded(this, adModelsAssets);
        }
    }

    /**
     * This class should be used for configuring an {@link NativeAssetsAd} ad request
     *
     * @see NativeAssetsAd
     */
    public static final class Configuration extends AdConfiguration {

        @Nullable
        private NativeAssetsAdCallback callback;

        protected Configuration() {
        }

        @Nullable
        public NativeAssetsAdCallback getCallback() {
            return callback;
        }

        /**
         * This builder class should be used in order to configure the {@link Configuration}
         * object.
         *
         * @see Configuration
         * @see NativeAssetsAd
         * @see NativeAssetsAdCallback
         */
        public static final class Builder extends AdConfiguration.Builder<Configuration, Configuration.Builder> {
            @Override
            protected Configuration createObject() {
                return new Configuration();
            }

            @Override
            protected Configuration.Builder thisObject() {
                return this;
            }

            public Configuration.Builder setCallback(NativeAssetsAdCallback callback) {
                object.callback = callback;
                return thisObject();
            }
        }

    }
}
