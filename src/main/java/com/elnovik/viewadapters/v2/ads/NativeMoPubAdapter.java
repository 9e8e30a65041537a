/*
 * Serves native ads into a feed through the Google custom-event banner interface. It picks
 * Dorvador or AppLovin MAX once the ad network has been fetched, and hands the list a
 * NativeAdCarrier whose provider binds an ad into a NativeAdViewHolder. The Dorvador path hands
 * over a carrier only after an ad arrives, and each bind reuses that ad. The MAX path hands over a
 * carrier at once, and every bind starts a fresh MAX load whose view is placed in the holder's
 * applovinLayout. Load, click, impression, failure and revenue outcomes go to Firebase Analytics,
 * and revenue also goes to Airbridge. The MAX loader, view binder and last loaded MAX ad live in
 * fields shared by requestBannerAd, both carriers and the listeners, so requestBannerAd must run
 * before any bind or logging uses them.
 */
package com.elnovik.viewadapters.v2.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import co.ab180.airbridge.Airbridge;

import com.dorvador.sdk.mediation.AdError;
import com.dorvador.sdk.mediation.AdEventsListener;
import com.dorvador.sdk.mediation.AdRequestConfiguration;
import com.dorvador.sdk.mediation.DorvaDorAdLoader;
import com.dorvador.sdk.mediation.MediationAdListener;
import com.dorvador.sdk.mediation.MediationNativeAd;
import com.dorvador.sdk.mediation.MediationNativeAdView;
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacerSettings;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elnovik.R;
import com.elnovik.utilities.AdNetworkConfig;
import com.elnovik.utilities.ApplovinIntAndNative;
import com.elnovik.utilities.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges a banner request from the Google mediation layer to either Dorvador or AppLovin MAX native
 * ads. Results reach the feed as a NativeAdCarrier and are reported to Firebase Analytics. Also
 * receives MAX ad-view and revenue callbacks.
 */
public class NativeMoPubAdapter implements CustomEventBanner, MaxAdViewAdListener, MaxAdRevenueListener {
    /**
     * Read by onAdRevenuePaid and by the error handlers; requestBannerAd and the carrier factories
     * use their own context parameter, which shadows this field.
     */
    protected Context context;
    /**
     * Set in requestBannerAd and again in onAdRevenuePaid; every logging method writes through it,
     * so none of them may run before one of those assignments.
     */
    public FirebaseAnalytics mFirebaseAnalytics;
    private AppLovinNativeAd appLovinNativeAd;
    private NativeAd ad;
    private MediationNativeAd adView;
    private MaxAdView adViewMax;
    private MaxAdViewAdListener maxAdViewAdListener;
    /**
     * One MAX loader shared by requestBannerAd and every MAX carrier bind; a bind creates one only
     * if the field is still null, so all rows load through the same instance.
     */
    private MaxNativeAdLoader nativeAdLoaderMax;
    private DorvaDorAdLoader nativeAdLoader;
    /**
     * Built only in the MAX branch of requestBannerAd and read by each MAX bind to create the
     * MaxNativeAdView that its load fills.
     */
    private MaxNativeAdViewBinder binder;
    private Object MaxNativeAdView;
    private MaxNativeAdView maxAdView;
    /**
     * The most recently loaded MAX ad. Each new load destroys the previous one through the shared
     * loader before replacing it, so at most one is kept; getItemViewType, onAdRevenuePaid and
     * onAdDisplayFailed read it.
     */
    private MaxAd maxAd;

    @Override
    public void requestBannerAd(final Context context, CustomEventBannerListener customEventBannerListener, final String s, final AdSize adSize, MediationAdRequest mediationAdRequest, final Bundle bundle) {
        // Prints the configured native unit id to standard output on every request, before the
        // emptiness check below.
        System.out.println("Applovin Native Ad UnitId" + ApplovinIntAndNative.getInstance(context).appsApplovinNativeAdUnitId());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        final CustomEventBannerListener listener = customEventBannerListener;
        if (!TextUtils.isEmpty(ApplovinIntAndNative.getInstance(context).appsApplovinNativeAdUnitId())) {
            Log.e("Native Dorvador network", AdNetworkConfig.getAdNetwork());

            // The choice between Dorvador and MAX is made only once the ad network has been fetched,
            // so every load and listener call happens inside this callback, not in requestBannerAd
            // itself.
            AdNetworkConfig.fetchAdNetwork(adNetwork -> {
                // The branch follows AdNetworkConfig.isDorvador(), not the adNetwork argument the
                // callback receives.
                if (AdNetworkConfig.isDorvador()) {
                    // The same fixed string serves as the Dorvador request's unit and as the
                    // ad_unit_id of every Dorvador event in this class.
                    AdRequestConfiguration adRequest =
                            AdRequestConfiguration.Companion.builder(context, "dorvador_native_test").build();

                    Log.e("Native dorvador ad", "Native Ad");


                    // A new loader is built per request: the ads listener receives load outcomes,
                    // the events listener receives clicks and impressions, and loadAd starts the
                    // request with the configuration above.
                    DorvaDorAdLoader.Companion.builder()
                                    .withAdsListener(
                                            new MediationAdListener() {
                                                @Override
                                                public void onNativeAdLoaded(MediationNativeAd mediationNativeAd) {
                                                    super.onNativeAdLoaded(mediationNativeAd);
                                                    Log.e("Native dorvador ad", "dorvador listener");

                                                    // The carrier is created only once Dorvador has
                                                    // delivered an ad, unlike the MAX path.
                                                    NativeAdCarrier carrier = createAdCarrier(context, bundle, mediationNativeAd);
                                                    // The Google listener learns of the ad before the
                                                    // ad_load event is logged, so the row can bind even
                                                    // if logging fails afterwards.
                                                    listener.onAdLoaded(carrier);


                                                    Bundle param = new Bundle();
                                                    param.putString("ad_unit_id", "dorvador_native_test");
                                                    param.putString("user_action", "article_list_and_detail");
                                                    param.putString("ad_type", "NATIVE");
                                                    mFirebaseAnalytics.logEvent("ad_load", param);
                                                }

                                                @Override
                                                public void onFailure(AdError adError) {
                                                    Log.e("Dorvador error", adError.getErrorMessage());
                                                    // The failure is passed on with code 3 first, then
                                                    // ad_error is logged with Dorvador's message.
                                                    listener.onAdFailedToLoad(3);

                                                    Bundle param = new Bundle();
                                                    param.putString("ad_unit_id", "dorvador_native_test");
                                                    param.putString("error_message", adError.getErrorMessage());
                                                    param.putString("user_action", "article_list_and_detail");
                                                    param.putString("ad_type", "NATIVE");
                                                    mFirebaseAnalytics.logEvent("ad_error", param);
                                                }

                                            }

                                    ).withAdsEventsListener(
                                            new AdEventsListener() {
                                                // Clicks and impressions reported by Dorvador are
                                                // logged with the same fixed unit, action and type
                                                // parameters as the load events.
                                                @Override
                                                public void onAdClicked() {

                                                    Bundle param = new Bundle();
                                                    param.putString("ad_unit_id", "dorvador_native_test");
                                                    param.putString("user_action", "article_list_and_detail");
                                                    param.putString("ad_type", "NATIVE");
                                                    mFirebaseAnalytics.logEvent("ad_clicked", param);

                                                }

                                                @Override
                                                public void onAdImpression() {

                                                    Bundle param = new Bundle();
                                                    param.putString("ad_unit_id", "dorvador_native_test");
                                                    param.putString("user_action", "article_list_and_detail");
                                                    param.putString("ad_type", "NATIVE");
                                                    mFirebaseAnalytics.logEvent("ad_impression", param);

                                                }
                                            }
                                    )

                                    .build()
                                    .loadAd(adRequest);
                } else {
                    new MaxAdPlacerSettings(ApplovinIntAndNative.getInstance(context).appsApplovinNativeAdUnitId())
                            .setRepeatingInterval(3);

                    // A new loader is created on every MAX request and stored in the shared field,
                    // so later binds use this instance instead of creating one.
                    nativeAdLoaderMax = new MaxNativeAdLoader(ApplovinIntAndNative.getInstance(context).appsApplovinNativeAdUnitId(), context);

                    // Maps the view ids of native_ad_applovin to the MAX asset slots (title, body,
                    // advertiser, icon, media container, call-to-action button); each bind reuses
                    // this binder for the MaxNativeAdView it creates.
                    binder = new MaxNativeAdViewBinder.Builder(R.layout.native_ad_applovin)
                            .setTitleTextViewId(R.id.sponsor)
                            .setBodyTextViewId(R.id.body_text_view)
                            .setAdvertiserTextViewId(R.id.advertiser_textView)
                            .setIconImageViewId(R.id.icon_image_view)
                            .setMediaContentViewGroupId(R.id.media_view_container)
                            .setCallToActionButtonId(R.id.ad_action)
                            .build();


                    // This load passes no view; NativeAdListener, set just after the call, stores
                    // the ad it delivers and logs revenue but places no view on screen.
                    nativeAdLoaderMax.loadAd();
                    // ad_request is logged right after the load starts, carrying the configured
                    // unit id and a fixed NATIVE type.
                    logAnalytics("ad_request", ApplovinIntAndNative.getInstance(context).appsApplovinNativeAdUnitId());


                    nativeAdLoaderMax.setNativeAdListener(new NativeAdListener());
                    // The MAX carrier is handed over at once, before any MAX ad has loaded; its
                    // rows fill in later, when binds load ads into the holder.
                    NativeAdCarrier carrier = createAdCarrier(context, bundle, adViewMax);
                    listener.onAdLoaded(carrier);

                }
            });

        } else {
            // Both branches need a non-empty AppLovin native unit id, even the Dorvador one; without
            // it the request fails at once with code 1 and no network is fetched.
            listener.onAdFailedToLoad(1);
        }

    }

    /**
     * Inflates the native layout, binds the Dorvador ad's assets to the holder's views and logs
     * ad_display.
     */
    private void displayNativeAd(MediationNativeAd nativeAd, NativeAdViewHolder holder, Context context) {
        // Create a MediationNativeAdView view.
        final MediationNativeAdView adView = new MediationNativeAdView(context);
        // With attachToRoot true, inflate returns the root, so viewContainer is adView itself with
        // the layout inside it; that whole view is tracked and added to the container below.
        View viewContainer = LayoutInflater.from(context).inflate(R.layout.native_ad_applovin, adView, true);

        // A View can have only one parent, so the holder's media area is cleared and the Dorvador
        // media view is detached from any earlier parent before being added; without the detach,
        // addView throws IllegalStateException when the same ad is bound into another holder.
        holder.mediaView.removeAllViews();
        if (nativeAd.getMediaView() != null) {
            ViewGroup viewGroup = (ViewGroup) nativeAd.getMediaView().getParent();
            if (viewGroup != null) {
                viewGroup.removeView(nativeAd.getMediaView());
            }
            holder.mediaView.addView(nativeAd.getMediaView());
        }

        // Asset roles are assigned to the holder's own views, not to the views just inflated into
        // adView, so the text, rating and logo set below land in the holder.
        adView.setBodyView(holder.bodyTextView);

        adView.setHeadlineView(holder.titleTextView);

        adView.setCtaView(holder.ctaButton);

        adView.setLogoView(holder.iconLogoImageView);

        adView.setAdvertiserView(holder.infoTextView);
        adView.setRatingBarView(holder.ratingBar);


        // The logo view is made visible on every bind, and Glide loads nativeAd.getLogo() into it
        // asynchronously.
        holder.iconLogoImageView.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(nativeAd.getLogo())
                .into(holder.iconLogoImageView);

        // Headline, body, call-to-action and advertiser text are written on every bind, so a
        // holder that showed another ad before now shows this ad's text.
        holder.titleTextView.setText(nativeAd.getHeadLine());

        holder.bodyTextView.setText(nativeAd.getBody());

        // A null star rating leaves the rating bar's current value unchanged.
        if (nativeAd.getStarRating() != null)
            holder.ratingBar.setRating(nativeAd.getStarRating().floatValue());

        holder.ctaButton.setText(nativeAd.getCallToAction());

        holder.infoTextView.setText(nativeAd.getAdvertiser());


        // Only headline, body, cta and advertiser go into the map passed to trackViews; the logo
        // and rating bar are given to adView through setters but are absent here.
        Map<String, View> assets = new HashMap<>();
        assets.put("headline", holder.titleTextView);
        assets.put("body", holder.bodyTextView);
        assets.put("cta", holder.ctaButton);
        assets.put("advertiser", holder.infoTextView);

        // Register views for tracking.
        nativeAd.trackViews(viewContainer, null, assets);

        adView.setNativeAd(nativeAd);

        // With no container the ad is bound but not attached, and ad_display is still logged
        // below.
        if (holder.container != null) {
            holder.container.removeAllViews();
            holder.container.addView(viewContainer);
        }

        Bundle param = new Bundle();
        param.putString("ad_unit_id", "dorvador_native_test");
        param.putString("user_action", "article_list_and_detail");
        param.putString("ad_type", "NATIVE");
        mFirebaseAnalytics.logEvent("ad_display", param);

    }

    /**
     * Carrier for an Dorvador ad. Binding fills the holder from the already loaded ad, so no further
     * request is made.
     */
    private NativeAdCarrier createAdCarrier(Context context, Bundle bundle, MediationNativeAd mediationNativeAd) {
        NativeAdCarrier carrier = new NativeAdCarrier(context);
        carrier.setRealAdProvider(new NativeAdCarrier.RealAdViewProvider() {

            public void onBindViewHolder(int position,
                                         NativeAdViewHolder viewHolder) {
                UIUtils.getListMode(context);
                getAdType(bundle);
                displayNativeAd(mediationNativeAd, viewHolder, context);


                Log.e("adsterconfirmation", "adsterconfirmation");
            }

            // Exposes the same Dorvador ad that every bind of this carrier displays.
            public Object getRealNativeAd() {
                return mediationNativeAd;
            }

            // Returns 31 whenever an Dorvador ad is present, whatever isCollapsed says, and 0
            // otherwise. The isCollapsed calls do not change the result.
            public int getItemViewType() {
                if (mediationNativeAd != null) {
                    if (isCollapsed(context, bundle)) {
                        isCollapsed(context, bundle);
                    }
                    return 31;
                }
                return 0;
            }

            // Both carrier kinds report the same provider name, so this value cannot tell Dorvador
            // from MAX.
            public String getProviderName() {
                return "APPLOVIN_NETWORK";
            }


            public String priorityString() {
                return null;
            }

        });
        return carrier;
    }

    /**
     * Carrier for the MAX path. It holds no ad of its own: each bind requests one from the shared
     * loader, and the view type reads the shared maxAd, so every MAX carrier reports the same
     * state.
     */
    private NativeAdCarrier createAdCarrier(Context context, Bundle bundle, MaxAdView adViewMax) {
        NativeAdCarrier carrier = new NativeAdCarrier(context);
        carrier.setRealAdProvider(new NativeAdCarrier.RealAdViewProvider() {
            public void onBindViewHolder(int position,
                                         NativeAdViewHolder viewHolder) {
                UIUtils.getListMode(context);
                getAdType(bundle);

                // Every bind issues a new request on the shared loader, so rebinding the same row
                // issues a new load each time.
                if (nativeAdLoaderMax == null) {
                    // Recreated only when null; otherwise the loader stored by requestBannerAd is
                    // reused.
                    nativeAdLoaderMax = new MaxNativeAdLoader(ApplovinIntAndNative.getInstance(context).appsApplovinNativeAdUnitId(), context);
                }


                // Each load gets a fresh MaxNativeAdView built from the binder that
                // requestBannerAd's MAX branch stored.
                nativeAdLoaderMax.loadAd(new MaxNativeAdView(binder, context));
                logAnalytics("ad_request", ApplovinIntAndNative.getInstance(context).appsApplovinNativeAdUnitId());


                // Set after the load call. The listener captures this bind's viewHolder, and the
                // shared loader reports to it until another bind or request sets its own.
                nativeAdLoaderMax.setNativeAdListener(new MaxNativeAdListener() {
                    @Override
                    public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {

                        // Clearing first keeps a single ad view in the layout when a rebind
                        // delivers a new one.
                        viewHolder.applovinLayout.removeAllViews();
                        viewHolder.applovinLayout.addView(nativeAdView);


                        // The load event is logged from the new ad before it replaces the stored
                        // maxAd.
                        logAnalytics("ad_load", ad, "Ad load");
                        if (maxAd != null) nativeAdLoaderMax.destroy(maxAd);
                        maxAd = ad;


                    }

                    @Override
                    public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {

                        // Without a waterfall, one event is logged from the error itself. With
                        // one, each network response becomes its own ad_load_failed event; a
                        // waterfall of three responses logs three events.
                        MaxAdWaterfallInfo waterfallInfo = error.getWaterfall();
                        if (waterfallInfo == null) {
                            logErrorAnalytics("ad_load_failed", ApplovinIntAndNative.getInstance(context).appsApplovinNativeAdUnitId(), error, "Ad load failed");

                        } else {
                            System.out.println("Waterfall Name: " + waterfallInfo.getName() + " and Test Name: " + waterfallInfo.getTestName());
                            System.out.println("Waterfall latency was: " + waterfallInfo.getLatencyMillis() + " milliseconds");
                            for (MaxNetworkResponseInfo response : waterfallInfo.getNetworkResponses()) {

                                Bundle param = new Bundle();
                                param.putString("ad_unit_id", ApplovinIntAndNative.getInstance(context).appsApplovinNativeAdUnitId());
                                putNetworkError(param, response, waterfallInfo);
                                param.putString("user_action", "article_list_and_detail");
                                param.putString("ad_type", "NATIVE");
                                mFirebaseAnalytics.logEvent("ad_load_failed", param);
                            }
                        }
                    }

                    @Override
                    public void onNativeAdClicked(final MaxAd ad) {
                        logAnalytics("ad_clicked", ad, "Ad Click");

                    }
                });

                // Runs synchronously on each bind with the maxAd stored by an earlier load, not
                // the ad this bind just requested, which arrives later; so each bind logs an
                // ad_impression for that earlier ad.
                onAdRevenuePaid(maxAd);

            }

            public Object getRealNativeAd() {
                return appLovinNativeAd;
            }

            // Returns 0 when no MAX ad is stored. Otherwise returns 110, except when the first
            // isCollapsed call returns true and the second returns false, which gives 30; if
            // isCollapsed answers the same both times, the result is 110 either way.
            public int getItemViewType() {

                return maxAd != null ?
                        (isCollapsed(context, bundle) ? (isCollapsed(context, bundle) ? 110 : 30)
                                : (110)) :
                        0;
            }

            public String getProviderName() {
                return "APPLOVIN_NETWORK";
            }


            public String priorityString() {
                return null;
            }

        });
        return carrier;
    }


    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Logs ad_impression to Firebase with the revenue in USD, taking every field from ad. It then
     * sends an Airbridge adImpression built from the maxAd field rather than from ad; in the two
     * calls within this class ad is maxAd, so both events describe the same ad.
     */
    @Override
    public void onAdRevenuePaid(@NonNull MaxAd ad) {

        // Ad revenue paid. Use this callback to track user revenue.
        final double revenue = ad.getRevenue();

        // Ad revenue
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle paramAd = new Bundle();
        paramAd.putString("ad_platform", "appLovin");
        paramAd.putString("ad_source", ad.getNetworkName());
        paramAd.putString("ad_format", ad.getFormat().getLabel());
        paramAd.putString("ad_unit_name", ad.getAdUnitId());
        paramAd.putDouble("value", revenue);
        paramAd.putString("currency", "USD");
        paramAd.putString("ad_unit_id", ad.getAdUnitId());
        paramAd.putString("ad_type", "NATIVE");
        paramAd.putString("user_action", "article_list_and_detail");
        mFirebaseAnalytics.logEvent("ad_impression", paramAd);


        // Double-brace initialisation builds nested anonymous HashMaps: a top level with action,
        // label, value and currency, and an adPartners map holding one appLovin map with the ad's
        // revenue and identifiers.
        Airbridge.trackEvent("airbridge.adImpression", new HashMap<String, Object>() {
            {
                put("action", maxAd.getNetworkName());
                put("label", maxAd.getNetworkPlacement());
                put("value", maxAd.getRevenue());


                put("adPartners", new HashMap<String, Object>() {
                    {
                        put("appLovin", new HashMap<String, Object>() {
                            {
                                put("revenue", maxAd.getRevenue());
                                put("network_name", maxAd.getNetworkName());
                                put("network_placement", maxAd.getNetworkPlacement());
                                put("adunit_identifier", maxAd.getAdUnitId());
                                put("creative_identifier", maxAd.getCreativeId());
                                put("placement", maxAd.getPlacement());
                            }

                        });
                    }
                });
                put("currency", "USD");

            }
        });

    }

    /**
     * The MaxAdViewAdListener callbacks map one-to-one onto Firebase events through logAnalytics,
     * each carrying the ad's unit, network and placement.
     */
    @Override
    public void onAdExpanded(@NonNull MaxAd ad) {
        logAnalytics("ad_expanded", ad, "Ad Expanded");
    }

    @Override
    public void onAdCollapsed(@NonNull MaxAd ad) {
        logAnalytics("ad_collapsed", ad, "Ad collapsed");
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        logAnalytics("ad_load", ad, "Ad load");
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        logAnalytics("ad_display", ad, "Ad display");

    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        logAnalytics("ad_hide", ad, "Ad Hide");
    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {
        logAnalytics("ad_clicked", ad, "Ad Click");
    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {

        // The event carries the configured native unit id, not the adUnitId the callback receives.
        logErrorAnalytics("ad_load_failed", ApplovinIntAndNative.getInstance(context).appsApplovinNativeAdUnitId(), error, "Ad load failed");

    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {

        // Same split as the native failure handlers, but the per-response events take their
        // ad_unit_id from the maxAd field instead of the configured id.
        MaxAdWaterfallInfo waterfallInfo = error.getWaterfall();
        if (waterfallInfo == null) {
            logErrorAnalytics("ad_fail_to_display", ApplovinIntAndNative.getInstance(context).appsApplovinNativeAdUnitId(), error, "Ad fail to display");

        } else {
            System.out.println("Waterfall Name: " + waterfallInfo.getName() + " and Test Name: " + waterfallInfo.getTestName());
            System.out.println("Waterfall latency was: " + waterfallInfo.getLatencyMillis() + " milliseconds");
            for (MaxNetworkResponseInfo response : waterfallInfo.getNetworkResponses()) {

                Bundle param = new Bundle();
                param.putString("ad_unit_id", maxAd.getAdUnitId());
                putNetworkError(param, response, waterfallInfo);
                param.putString("user_action", "article_list_and_detail");
                param.putString("ad_type", "NATIVE");
                mFirebaseAnalytics.logEvent("ad_fail_to_display", param);
            }
        }

    }


    /**
     * Handles the view-less load started in requestBannerAd. A loaded ad replaces and destroys the
     * stored one, and its revenue is logged at once; failures and clicks are logged the same way
     * as in the bind listener.
     */
    private class NativeAdListener
            extends MaxNativeAdListener {
        @Override
        public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {

            if (maxAd != null) nativeAdLoaderMax.destroy(maxAd);
            maxAd = ad;

            onAdRevenuePaid(maxAd);

        }

        @Override
        public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
            MaxAdWaterfallInfo waterfallInfo = error.getWaterfall();
            if (waterfallInfo == null) {
                logErrorAnalytics("ad_load_failed", ApplovinIntAndNative.getInstance(context).appsApplovinNativeAdUnitId(), error, "Ad load failed");

            } else {
                System.out.println("Waterfall Name: " + waterfallInfo.getName() + " and Test Name: " + waterfallInfo.getTestName());
                System.out.println("Waterfall latency was: " + waterfallInfo.getLatencyMillis() + " milliseconds");
                for (MaxNetworkResponseInfo response : waterfallInfo.getNetworkResponses()) {

                    Bundle param = new Bundle();
                    param.putString("ad_unit_id", ApplovinIntAndNative.getInstance(context).appsApplovinNativeAdUnitId());
                    putNetworkError(param, response, waterfallInfo);
                    param.putString("user_action", "article_list_and_detail");
                    param.putString("ad_type", "NATIVE");
                    mFirebaseAnalytics.logEvent("ad_load_failed", param);
                }
            }
        }

        @Override
        public void onNativeAdClicked(final MaxAd ad) {
            logAnalytics("ad_clicked", ad, "Ad Click");
        }
    }

    /**
     * Reads unit, network and placement from the MAX ad and derives ad_type from its format label
     * in upper case, so a label of "Native" is logged as "NATIVE".
     */
    private void logAnalytics(String eventName, MaxAd ad, String message) {
        Log.e("ApplovinAdCallback", message);

        Bundle paramAd = new Bundle();
        paramAd.putString("ad_unit_id", ad.getAdUnitId());
        paramAd.putString("ad_source", ad.getNetworkName());
        paramAd.putString("ad_placement", ad.getNetworkPlacement());
        paramAd.putString("user_action", "article_list_and_detail");
        paramAd.putString("ad_type", ad.getFormat().getLabel().toUpperCase().toString());
        mFirebaseAnalytics.logEvent(eventName, paramAd);
    }

    /**
     * Used for ad_request events, before any ad exists: only the unit id is known, so ad_type is
     * fixed to NATIVE.
     */
    private void logAnalytics(String eventName, String adUnitId) {


        Bundle paramAd = new Bundle();
        paramAd.putString("ad_unit_id", adUnitId);
        paramAd.putString("user_action", "article_list_and_detail");
        paramAd.putString("ad_type", "NATIVE");
        mFirebaseAnalytics.logEvent(eventName, paramAd);
    }

    /**
     * Puts one network response's source and error into a failure event. The network's own
     * waterfall name is used when it is non-empty, else the outer waterfall's; a response may
     * carry no error, or an error without a waterfall.
     */
    private static void putNetworkError(Bundle param, MaxNetworkResponseInfo response, MaxAdWaterfallInfo waterfallInfo) {
        MaxError responseError = response.getError();
        MaxAdWaterfallInfo responseWaterfall = responseError != null ? responseError.getWaterfall() : null;
        param.putString("ad_source", responseWaterfall != null && !responseWaterfall.getName().isEmpty() ? responseWaterfall.getName() : waterfallInfo.getName());
        // With no error, error_message is stored as null and error_code is left out of the bundle,
        // so readers of the event must allow for the key being absent.
        param.putString("error_message", responseError != null ? responseError.getMessage() : null);
        if (responseError != null) {
            param.putInt("error_code", responseError.getCode());
        }
    }

    /**
     * Logs a single event built from the error alone and writes the given message with the error
     * text to the log.
     */
    private void logErrorAnalytics(String eventName, String adUnitId, MaxError error, String message) {
        Log.e("ApplovinAdCallback", message + ": " + error.getMessage());

        Bundle paramError = new Bundle();
        paramError.putString("ad_unit_id", adUnitId);
        // Callers pass errors whose waterfall is null
        paramError.putString("ad_source", error.getWaterfall() != null ? error.getWaterfall().getName() : null);
        paramError.putString("error_message", error.getMessage());
        paramError.putInt("error_code", error.getCode());
        paramError.putString("user_action", "article_list_and_detail");
        paramError.putString("ad_type", "NATIVE");
        mFirebaseAnalytics.logEvent(eventName, paramError);
    }

}
