// Stand-in: Google Mobile Ads loader of native, custom-format and banner ads. With an ad unit id it hands back, on
// the main thread, one ad of the first format asked for (native, then custom format, then banner), built from
// the unit id; an empty id fails through the AdListener. A native ad of a unit whose mediation data names adapters
// comes from them (StandInMediation).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.MediatedNativeAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest adRequest) {
        Builder b = builder;
        AdManagerAdRequest.recordLoad(b.adUnitId, adRequest);
        // Google Mobile Ads instead requests the ad over the network, and when several formats are
        // registered the server decides which format comes back.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (b.nativeListener != null && mediateNativeAd(b)) return;
            if (b.adUnitId == null || b.adUnitId.isEmpty()) {
                if (b.adListener != null) b.adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: empty ad unit id.", "com.google.android.gms.ads"));
            } else if (b.nativeListener != null) {
                b.nativeListener.onNativeAdLoaded(new NativeAd(b.adUnitId, b.adListener));
            } else if (!b.customFormats.isEmpty()) {
                Map.Entry<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> e = b.customFormats.entrySet().iterator().next();
                NativeCustomFormatAd.OnCustomClickListener click = b.customClickListeners.get(e.getKey());
                e.getValue().onCustomFormatAdLoaded(new NativeCustomFormatAd(b.adUnitId, e.getKey(), b.adListener, click));
            } else if (b.bannerListener != null) {
                AdManagerAdView view = new AdManagerAdView(b.context);
                view.setAdUnitId(b.adUnitId);
                view.setAdSizes(b.bannerSizes.length > 0 ? b.bannerSizes : new AdSize[] {AdSize.BANNER});
                view.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        b.bannerListener.onAdManagerAdViewLoaded(view);
                    }

                    @Override
                    public void onAdImpression() {
                        if (b.adListener != null) b.adListener.onAdImpression();
                    }

                    @Override
                    public void onAdClicked() {
                        if (b.adListener != null) b.adListener.onAdClicked();
                    }
                });
                view.loadAd(adRequest);
            } else if (b.adListener != null) {
                b.adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad format.", "com.google.android.gms.ads"));
            }
        });
    }

    /** Loads the native ad through the unit's mediation adapters (StandInMediation); false when it names none. */
    private static boolean mediateNativeAd(Builder b) {
        return StandInMediation.mediate(b.context, b.adUnitId, (adapter, serverParameters, callback) ->
                adapter.loadNativeAd(new MediationNativeAdConfiguration(b.context, serverParameters), callback),
                new MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>() {
                    @Override
                    public MediationNativeAdCallback onSuccess(UnifiedNativeAdMapper mapper) {
                        NativeAd ad = new MediatedNativeAd(b.adUnitId, mapper);
                        new Handler(Looper.getMainLooper()).post(() -> b.nativeListener.onNativeAdLoaded(ad));
                        return new MediationNativeAdCallback() {
                            @Override
                            public void reportAdImpression() {
                                if (b.adListener != null) b.adListener.onAdImpression();
                            }

                            @Override
                            public void reportAdClicked() {
                                if (b.adListener != null) b.adListener.onAdClicked();
                            }
                        };
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        if (b.adListener != null) b.adListener.onAdFailedToLoad(StandInMediation.loadAdError(adError));
                    }
                });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private AdListener adListener;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private OnAdManagerAdViewLoadedListener bannerListener;
        private AdSize[] bannerSizes = new AdSize[0];
        private final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> customFormats = new LinkedHashMap<>();
        private final Map<String, NativeCustomFormatAd.OnCustomClickListener> customClickListeners = new LinkedHashMap<>();
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder forCustomFormatAd(String customFormatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            customFormats.put(customFormatId, loadedListener);
            customClickListeners.put(customFormatId, clickListener);
            return this;
        }

        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... adSizes) {
            bannerListener = listener;
            bannerSizes = adSizes;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * Kept but never read, so options such as AdChoices placement have no effect here, unlike
         * Google Mobile Ads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            nativeAdOptions = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
