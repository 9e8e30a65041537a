/*
 * Adapts a Belbelix native-assets ad to the Google mobile ads custom-event banner interface.
 * requestBannerAd configures and loads the ad, using the mediation label as its ad unit id. On
 * success, the first asset set is wrapped in a NativeAdCarrier whose provider binds the assets
 * into the holder's views when the holder is bound, and the carrier goes to the listener as the
 * banner view. An empty label, an SDK error or an empty asset list is reported as failure code 1,
 * and the lifecycle methods do nothing.
 */
package com.elnovik.viewadapters.v2.ads;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbelix.sdk.AdError;
import com.belbelix.sdk.AdLayout;
import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.NativeAssets;
import com.belbelix.sdk.NativeAssetsAd;
import com.belbelix.sdk.NativeAssetsAdCallback;
import com.belbelix.sdk.logger.Level;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.elnovik.R;
import com.elnovik.utilities.LogUtils;

import java.util.List;

/**
 * Banner custom event that renders an Belbelix native ad inside a NativeAdCarrier instead of a
 * standard banner view.
 */
public class NativeBelbelixAdsAdapter implements CustomEventBanner {
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, String label, AdSize adSize,
                                MediationAdRequest mediationAdRequest, final Bundle bundle) {
        if (!TextUtils.isEmpty(label)) {
            final Level level = Level.NONE;
            // The callback is set in the configuration before loadAd, so load results reach it;
            // logging is off and sandbox mode is disabled.
            NativeAssetsAd ad = Belbelix.build(context, new NativeAssetsAd.Configuration.Builder()
                    .setApiKey("YOUR_BELBELIX_API_KEY")
                    .setAdUnitId(label)
                    .setLogLevel(level)
                    .setSandbox(false)
                    .setCallback(new NativeAssetsAdCallback() {
                        @Override
                        public void onAdError(AdError adError) {
                            // The SDK's error details are not forwarded; mediation only ever sees
                            // code 1.
                            super.onAdError(adError);
                            listener.onAdFailedToLoad(1);
                        }

                        @Override
                        public void onAdLoaded(@NonNull final NativeAssetsAd ad, @NonNull List<NativeAssets> assetsList) {
                            super.onAdLoaded(ad, assetsList);
                            // An empty asset list counts as a failed load rather than an empty
                            // banner.
                            if (assetsList.size() == 0) {
                                listener.onAdFailedToLoad(1);
                            } else {
                                // Only the first asset set is shown; any others in the list are
                                // ignored.
                                final NativeAssets assets = assetsList.get(0);

                                // Nothing is bound yet: the carrier defers view work until
                                // onBindViewHolder, which may run after onAdLoaded has returned.
                                NativeAdCarrier carrier = new NativeAdCarrier(context);
                                carrier.setRealAdProvider(new NativeAdCarrier.RealAdViewProvider() {

                                    @Override
                                    public Object getRealNativeAd() {
                                        // No underlying ad object or priority string is exposed to
                                        // the carrier.
                                        return null;
                                    }

                                    @Override
                                    public String getProviderName() {
                                        return "Belbelix";
                                    }

                                    @Override
                                    public String priorityString() {
                                        return null;
                                    }

                                    @Override
                                    public int getItemViewType() {
                                        // The view type is decided from the bundle on each call,
                                        // e.g. 123 when isCollapsed reports true and 122
                                        // otherwise.
                                        return isCollapsed(context, bundle) ? 123 : 122;
                                    }

                                    @Override
                                    public void onBindViewHolder(int position, final NativeAdViewHolder holder) {
                                        applyItemViewChanges(bundle, holder);
                                        ImageView adChoices = new ImageView(context);
                                        // If the id resolves to a non-ImageView the warning is
                                        // logged and the new ImageView above is kept; if no view
                                        // has the id, adChoices becomes null and is passed on as
                                        // null.
                                        try {
                                            adChoices = (ImageView) holder.container.findViewById(R.id.image_ad_choices);
                                            if (adChoices != null)
                                                adChoices.setVisibility(View.VISIBLE);
                                        } catch (ClassCastException e) {
                                            LogUtils.LOGW("BELBELIX", "Well done belbelix!");
                                        }
                                        // coverParent must be a RelativeLayout, otherwise this
                                        // cast throws ClassCastException; title, action and cover
                                        // are registered as click targets.
                                        AdLayout layout = new AdLayout.BuilderWithView(holder.container)
                                                .setTitle(holder.title)
                                                .setText(holder.description)
                                                .setCallToAction(holder.action)
                                                .setIcon(holder.brandLogo)
                                                .setMediaContainer((RelativeLayout) holder.coverParent)
                                                .setAdChoices(adChoices)
                                                .addClickableView(holder.title)
                                                .addClickableView(holder.action)
                                                .addClickableView(holder.coverParent)
                                                .build();
                                        // This ad is the callback's parameter, so every bind
                                        // reuses the same loaded ad and asset set.
                                        ad.bindView(layout, assets);
                                    }
                                });
                                listener.onAdLoaded(carrier);
                            }
                        }
                    }));
            // The request starts here; its outcome arrives only through the callback above.
            ad.loadAd();
        } else {
            // With no ad unit id, no SDK object is built and failure is reported at once.
            listener.onAdFailedToLoad(1);
        }
    }

}
