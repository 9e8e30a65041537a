/*
 * Loads and shows an interstitial on request, choosing the ad SDK by the remote ad-network value,
 * which AdNetworkConfig fetches again just before every load. Control runs from createAndShowAd to
 * createInterstitialAd, then into the fetch callback, which either builds a DorvaDor loader or a
 * MAX interstitial whose listener is this object, so MAX results come back through the overridden
 * callbacks below. The isAdInProgress flag is shared by all these paths: createAndShowAd sets it,
 * and closing, hiding or failing clears it. Call setUserAction, directly or through
 * createAndShowAd, and setAdListener before a flow starts so that callbacks see them.
 */
package com.elnovik.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import co.ab180.airbridge.Airbridge;

import com.dorvador.sdk.mediation.AdError;
import com.dorvador.sdk.mediation.AdRequestConfiguration;
import com.dorvador.sdk.mediation.DorvaDorAdLoader;
import com.dorvador.sdk.mediation.InterstitialAdEventsListener;
import com.dorvador.sdk.mediation.MediationAdListener;
import com.dorvador.sdk.mediation.MediationInterstitialAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elnovik.extras.ElnoVikApplication;

import java.util.HashMap;
import java.util.List;

/**
 * Shows one interstitial per user action through either DorvaDor or AppLovin MAX. The ad is shown as
 * soon as it loads, and each stage is logged to Firebase Analytics with the current user action.
 */
public class ApplovinInterstitialAdManager implements MaxAdListener {
    /**
     * Replaced by a new MAX instance every time the fetch callback takes the AppLovin branch.
     * showAd and the ready check read it, so they act on the most recently created instance.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * Counts MAX load failures since the last successful load: onAdLoadFailed adds one and
     * onAdLoaded resets it to 0.
     */
    private int retryAttempt;
    private Context context;
    private Activity activity;
    /**
     * Read when each callback builds its bundle, not when the load starts, so a later
     * setUserAction call changes the action logged for an ad that is still loading or showing.
     */
    private String userAction;
    /**
     * Created in the constructor. The MAX revenue listener reassigns it with the same getInstance
     * call before logging revenue.
     */
    public FirebaseAnalytics mFirebaseAnalytics;
    private static ApplovinInterstitialAdManager instance;
    /**
     * Guards createAndShowAd. It is cleared by onAdClosed, onFailure, onAdLoadFailed,
     * onAdDisplayFailed and onAdHidden, so one of those must run before another createAndShowAd
     * call can start a load.
     */
    private boolean isAdInProgress = false;


    /**
     * Returns at once. The ad, if any, appears later from an SDK callback on the thread that
     * delivers the fetch result.
     */
    public void createAndShowAd(String userAction, Context context) {

        // Allows only one ad flow at a time. The flag is cleared when the ad ends: closed, hidden,
        // or failed to load or to display.
        if (isAdInProgress) {
            Log.e("AdManager", "Ad is already being loaded or displayed.");
            return;
        }
        Log.e("createAndShowAd", "inside the createAndShowAd");
        Log.e("createAndShowAd getAdNetwork", AdNetworkConfig.getAdNetwork());
        // Stored before the flag and the load so that every bundle built by this flow's callbacks
        // carries this action.
        setUserAction(userAction);
        isAdInProgress = true;
        Log.e("AdConfig", "createAndShowAd AdConfig");
       // Branches on the value held now. createInterstitialAd fetches again and branches again on
       // isDorvador, so the ad unit passed here is only used if the AppLovin branch runs there.
       if(AdNetworkConfig.getAdNetwork().equals("dorvador")){
           createInterstitialAd("dorvador_interstitial_test", context);
           
       }else{
           createInterstitialAd(ElnoVikApplication.getappLovinAdUnitID(), context);
       }
    }

    /**
     * Only the application context is kept in the field. The SDKs are given the context passed to
     * createAndShowAd or createInterstitialAd, not this one.
     */
    public ApplovinInterstitialAdManager(Context context) {
        this.context = context.getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Host callback, called only from the MAX onAdHidden. The DorvaDor onAdClosed path does not
     * call it.
     */
    public interface AdListener {
        void onAdHidden();
    }

    private AdListener adListener;

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Neither checks nor sets isAdInProgress, so a direct call bypasses the guard in
     * createAndShowAd. If the fetch fails, the branch uses whatever AdNetworkConfig already held,
     * which is "applovin" until some fetch has succeeded.
     */
    public void createInterstitialAd(final String adUnitId, Context context) {
        Log.e("Dorvador Interstitial", "createInterstitialAd");

        // This callback runs once, when the fetch is done, and starts one load.
        AdNetworkConfig.fetchAdNetwork(adNetwork -> {
            // Any value other than "dorvador" takes the MAX branch. For example, a fetched
            // "applovin", an empty string or an unknown name such as "other" all create a
            // MaxInterstitialAd with adUnitId.
            if (AdNetworkConfig.isDorvador()) {
                // The DorvaDor request always uses this fixed unit name, whatever adUnitId was
                // passed in.
                AdRequestConfiguration adRequestConfiguration= AdRequestConfiguration.Companion.builder(context, "dorvador_interstitial_test") .build();
                Log.e("Dorvador Interstitial", "Interstitial ");
                // Builds a new loader on each call. Its listeners capture context and read this
                // manager's fields, so analytics use the userAction current when each event fires.
                // loadAd starts the request, and results arrive only through the two listeners.
                DorvaDorAdLoader.Companion.builder()
                        .withAdsListener(new MediationAdListener() {
                            @Override
                            public void onInterstitialAdLoaded(@NonNull MediationInterstitialAd mediationInterstitialAd) {
                                super.onInterstitialAdLoaded(mediationInterstitialAd);
                                Log.e("Dorvador Interstitial LOAD", mediationInterstitialAd.toString());
                                // The DorvaDor ad is shown as soon as it loads, unless ads are
                                // removed, as in showAd.
                                if (AdsRemovalHelper.canShowAdsCached()) {
                                    mediationInterstitialAd.showAd(context);
                                }
                                isAdInProgress = true;
                                Bundle bundle = new Bundle();
                                // Bundles in this branch use the fixed unit name and put
                                // userAction into both ad_placement and user_action.
                                bundle.putString("ad_unit_id","dorvador_interstitial_test" );
                                bundle.putString("ad_placement", userAction);
                                bundle.putString("user_action", userAction);
                                bundle.putString("ad_type", "INTERSTITIAL");
                                mFirebaseAnalytics.logEvent("ad_load", bundle);
                            }

                            // Clears the flag so that the next createAndShowAd can start a new
                            // flow. This branch makes no retry.
                            @Override
                            public void onFailure(@NonNull AdError adError) {
                                Log.e("Dorvador adError",adError.getErrorMessage());
                                isAdInProgress = false;
                                Bundle bundle = new Bundle();
                                bundle.putString("ad_unit_id","dorvador_interstitial_test" );
                                bundle.putString("ad_placement", userAction);
                                bundle.putString("user_action", userAction);
                                bundle.putString("ad_type", "INTERSTITIAL");
                                mFirebaseAnalytics.logEvent("ad_failed", bundle);
                            }
                        })
                        .withInterstitialAdEventsListener(new InterstitialAdEventsListener() {
                            // The events below come from the shown ad and only log analytics. Of
                            // them, only onAdClosed changes the flag.
                            @Override
                            public void onAdClicked() {
                                Bundle bundle = new Bundle();
                                bundle.putString("ad_unit_id","dorvador_interstitial_test" );
                                bundle.putString("ad_placement", userAction);
                                bundle.putString("user_action", userAction);
                                bundle.putString("ad_type", "INTERSTITIAL");
                                mFirebaseAnalytics.logEvent("ad_clicked", bundle);
                            }

                            @Override
                            public void onAdImpression() {
                                Bundle bundle = new Bundle();
                                bundle.putString("ad_unit_id","dorvador_interstitial_test" );
                                bundle.putString("ad_placement", userAction);
                                bundle.putString("user_action", userAction);
                                bundle.putString("ad_type", "INTERSTITIAL");
                                mFirebaseAnalytics.logEvent("ad_impression", bundle);
                            }

                            @Override
                            public void onAdOpened() {
                                Bundle bundle = new Bundle();
                                bundle.putString("ad_unit_id","dorvador_interstitial_test" );
                                bundle.putString("ad_placement", userAction);
                                bundle.putString("user_action", userAction);
                                bundle.putString("ad_type", "INTERSTITIAL");
                                mFirebaseAnalytics.logEvent("ad_opened", bundle);
                            }

                            // Ends a DorvaDor flow. The event is named ad_hidden here, while the
                            // MAX onAdHidden logs ad_hide.
                            @Override
                            public void onAdClosed() {
                                isAdInProgress = false;
                                Bundle bundle = new Bundle();
                                bundle.putString("ad_unit_id","dorvador_interstitial_test" );
                                bundle.putString("ad_placement", userAction);
                                bundle.putString("user_action", userAction);
                                bundle.putString("ad_type", "INTERSTITIAL");
                                mFirebaseAnalytics.logEvent("ad_hidden", bundle);
                            }
                        })
                        .build()
                        .loadAd(adRequestConfiguration);
            } else {
                // The new instance gets this object as its MaxAdListener, so onAdLoaded,
                // onAdLoadFailed, onAdDisplayed, onAdDisplayFailed, onAdClicked and onAdHidden
                // below handle its events.
                interstitialAd = new MaxInterstitialAd(adUnitId, context);
                interstitialAd.setListener(this);
                interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                     // Runs per paid impression. It sends the same revenue to Firebase as an
                     // ad_impression event and to Airbridge as airbridge.adImpression, both in
                     // USD.
                     @Override
                        public void onAdRevenuePaid(final MaxAd ad)
                        {
                            // Ad revenue in USD
                            double revenue = ad.getRevenue();

                            // Reassigns the shared field from the context captured by this
                            // listener. Later events from any path then log through this instance.
                            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

                            Bundle bundle = new Bundle();
                            bundle.putString("ad_platform", "appLovin");
                            bundle.putString("ad_source", ad.getNetworkName());
                            bundle.putString("ad_format", ad.getFormat().getLabel());
                            bundle.putString("ad_unit_name", ad.getAdUnitId());
                            bundle.putDouble("value", revenue);
                            bundle.putString("ad_unit_id", adUnitId);
                            bundle.putString("ad_type", "INTER");
                            bundle.putString("user_action", userAction);
                            bundle.putString("currency", "USD"); // All Applovin revenue is sent in USD
                            mFirebaseAnalytics.logEvent("ad_impression", bundle);

                            // Read from the AppLovin SDK configuration at revenue time and placed
                            // only in the nested Airbridge map.
                            String countryCode = AppLovinSdk.getInstance(context).getConfiguration().getCountryCode();
                            // Each double-brace HashMap is an anonymous subclass filled as it is
                            // built. The nesting is event, then adPartners, then appLovin, and
                            // both value and revenue come from ad.getRevenue().
                            Airbridge.trackEvent("airbridge.adImpression", new HashMap<String, Object>() {{
                                put("action", ad.getNetworkName());
                                put("label", ad.getNetworkPlacement());
                                put("value", ad.getRevenue());
                                put("adPartners",
                                        new HashMap<String, Object>() {{
                                            put("appLovin",
                                                    new HashMap<String, Object>() {{
                                                        put("revenue", ad.getRevenue());
                                                        put("country_code", countryCode);
                                                        put("network_name", ad.getNetworkName());
                                                        put("network_placement", ad.getNetworkPlacement());
                                                        put("adunit_identifier", ad.getAdUnitId());
                                                        put("creative_identifier", ad.getCreativeId());
                                                        put("placement", ad.getPlacement());
                                                    }}
                                            );
                                        }}
                                );
                                put("currency", "USD");
                            }});
                        }
                });
                // If the new instance already reports ready, it is shown at once. Otherwise loadAd
                // starts a request, and onAdLoaded calls showAd when it succeeds.
                if (interstitialAd.isReady()) {
                    showAd();
                } else {
                    interstitialAd.loadAd();
                    Bundle bundle = new Bundle();
                    // Logs the application's configured unit ID, not adUnitId, so the ad_request
                    // event and the created instance can name different units.
                    bundle.putString("ad_unit_id", ElnoVikApplication.getappLovinAdUnitID());
                    bundle.putString("user_action", userAction);
                    bundle.putString("ad_type", "INTER");
                    mFirebaseAnalytics.logEvent("ad_request", bundle);
                }
            }
        });
    }

    /**
     * Does nothing when canShowAdsCached is false. Otherwise it shows the ad and logs ad_show if
     * the current instance is ready, or logs ad_not_ready if it is not.
     */
    public void showAd() {
        Log.d("ApplovinInterstitialAdManager", "Showing ad for action: " + userAction);
        if (AdsRemovalHelper.canShowAdsCached()) {
            if (interstitialAd.isReady()) {
                Log.e("ApplovinInt showAd is ready", " ApplovinInt showAd is ready");
                interstitialAd.showAd();
                Bundle bundle = new Bundle();
                bundle.putString("ad_unit_id", ElnoVikApplication.getappLovinAdUnitID());
                bundle.putString("user_action", userAction);
                bundle.putString("ad_type", "INTER");
                mFirebaseAnalytics.logEvent("ad_show", bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("ad_unit_id", ElnoVikApplication.getappLovinAdUnitID());
                bundle.putString("user_action", userAction);
                bundle.putString("ad_type", "INTER");
                mFirebaseAnalytics.logEvent("ad_not_ready", bundle);
            }
        }
    }

    public void setUserAction(String userAction) {
        this.userAction = userAction;
    }


    @Override
    public void onAdLoaded(final MaxAd ad) {
        // Called first, so the ad is shown as soon as MAX reports the load, before the retry count
        // is reset or ad_load is logged.
        showAd();
        retryAttempt = 0;
        Log.e("ApplovinInt onAdLoaded", " ApplovinInt onAdLoaded");
        Bundle bundle = new Bundle();
        bundle.putString("ad_unit_id", ad.getAdUnitId());
        bundle.putString("ad_source", ad.getNetworkName());
        bundle.putString("ad_placement", ad.getNetworkPlacement());
        bundle.putString("user_action", userAction);
        bundle.putString("ad_type", ad.getFormat().getLabel().toString());
        mFirebaseAnalytics.logEvent("ad_load", bundle);
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Only counted here; no reload is scheduled in this class.
        retryAttempt++;
        isAdInProgress = false;


        // A null waterfall gives one ad_load_failed event carrying the top-level error. Otherwise
        // one event is logged per network response, and the top-level error is not logged.
        MaxAdWaterfallInfo waterfall = error.getWaterfall();


        if (waterfall == null) {
            Bundle bundle = new Bundle();
            bundle.putString("ad_unit_id", ElnoVikApplication.getappLovinAdUnitID());
            bundle.putString("error_message", error.getMessage());
            bundle.putInt("error_code", error.getCode());
            bundle.putString("user_action", userAction);
            bundle.putString("ad_type", "INTER");

            mFirebaseAnalytics.logEvent("ad_load_failed", bundle);

        } else {

            System.out.println("Waterfall Name: " + waterfall.getName() + " and Test Name: " + waterfall.getTestName());
            System.out.println("Waterfall latency was: " + waterfall.getLatencyMillis() + " milliseconds");

            final List<MaxNetworkResponseInfo> networkResponseList = waterfall.getNetworkResponses();


            // For example, a waterfall with three network responses logs three ad_load_failed
            // events. ad_source is the network error's own waterfall name when that name is
            // non-empty, else the outer waterfall name, and the error fields are added only for
            // networks that report an error.
            for (final MaxNetworkResponseInfo networkResponse : networkResponseList) {
                Bundle bundle = new Bundle();
                bundle.putString("ad_unit_id", ElnoVikApplication.getappLovinAdUnitID());
                final MaxError networkError = networkResponse.getError();
                final MaxAdWaterfallInfo networkWaterfall = networkError != null ? networkError.getWaterfall() : null;
                if (networkWaterfall != null && !networkWaterfall.getName().isEmpty()) {
                    bundle.putString("ad_source", networkWaterfall.getName());
                } else {
                    bundle.putString("ad_source", waterfall.getName());
                }
                if (networkError != null) {
                    bundle.putString("error_message", networkError.getMessage());
                    bundle.putInt("error_code", networkError.getCode());
                }
                bundle.putString("user_action", userAction);
                bundle.putString("ad_type", "INTER");
                mFirebaseAnalytics.logEvent("ad_load_failed", bundle);
            }

        }
    }

    /**
     * Same logging shape as onAdLoadFailed, under ad_fail_to_display, but the retry count is left
     * unchanged. In the per-network bundles, ad_unit_id comes from the failed ad rather than from
     * the application's configured unit.
     */
    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        isAdInProgress = false;

        MaxAdWaterfallInfo waterfall = error.getWaterfall();

        if (waterfall == null) {
            Bundle bundle = new Bundle();
            bundle.putString("ad_unit_id", ElnoVikApplication.getappLovinAdUnitID());
            bundle.putString("error_message", error.getMessage());
            bundle.putInt("error_code", error.getCode());
            bundle.putString("user_action", userAction);
            bundle.putString("ad_type", "INTER");
            mFirebaseAnalytics.logEvent("ad_fail_to_display", bundle);
        } else {
            System.out.println("Waterfall Name: " + waterfall.getName() + " and Test Name: " + waterfall.getTestName());
            System.out.println("Waterfall latency was: " + waterfall.getLatencyMillis() + " milliseconds");

            final List<MaxNetworkResponseInfo> networkResponseList = waterfall.getNetworkResponses();
            for (final MaxNetworkResponseInfo networkResponse : networkResponseList) {
                Bundle bundle = new Bundle();
                // Takes the unit from the ad that failed to display, unlike the load-failure loop,
                // which has no MaxAd and uses the configured unit ID.
                bundle.putString("ad_unit_id", ad.getAdUnitId());
                final MaxError networkError = networkResponse.getError();
                final MaxAdWaterfallInfo networkWaterfall = networkError != null ? networkError.getWaterfall() : null;
                if (networkWaterfall != null && !networkWaterfall.getName().isEmpty()) {
                    bundle.putString("ad_source", networkWaterfall.getName());
                } else {
                    bundle.putString("ad_source", waterfall.getName());
                }
                if (networkError != null) {
                    bundle.putString("error_message", networkError.getMessage());
                    bundle.putInt("error_code", networkError.getCode());
                }
                bundle.putString("user_action", userAction);
                bundle.putString("ad_type", "INTER");
                mFirebaseAnalytics.logEvent("ad_fail_to_display", bundle);
            }
        }
    }

    /**
     * Only logs. The flag stays set until onAdHidden or a display failure clears it.
     */
    @Override
    public void onAdDisplayed(final MaxAd ad) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_unit_id", ad.getAdUnitId());
        bundle.putString("ad_source", ad.getNetworkName());
        bundle.putString("ad_placement", ad.getNetworkPlacement());
        bundle.putString("user_action", userAction);
        bundle.putString("ad_type", ad.getFormat().getLabel().toString());
        mFirebaseAnalytics.logEvent("ad_display", bundle);


    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_unit_id", ad.getAdUnitId());
        bundle.putString("ad_source", ad.getNetworkName());
        bundle.putString("ad_placement", ad.getNetworkPlacement());
        bundle.putString("user_action", userAction);
        bundle.putString("ad_type", ad.getFormat().getLabel().toString());
        mFirebaseAnalytics.logEvent("ad_clicked", bundle);
    }

    /**
     * Clears the flag whether or not a listener is set. The host notification and the ad_hide
     * event both happen only when setAdListener has supplied a listener, so without one no hide
     * event is logged.
     */
    @Override
    public void onAdHidden(final MaxAd ad) {
        Log.e("ApplovinInt onAdHidden", " ApplovinInt onAdLoaded");
        isAdInProgress = false;
        if (adListener != null) {
            adListener.onAdHidden(); // Notify the activity
            Bundle bundle = new Bundle();
            bundle.putString("ad_unit_id", ad.getAdUnitId());
            bundle.putString("ad_source", ad.getNetworkName());
            bundle.putString("ad_placement", ad.getNetworkPlacement());
            bundle.putString("user_action", userAction);
            bundle.putString("ad_type", ad.getFormat().getLabel().toString());
            mFirebaseAnalytics.logEvent("ad_hide", bundle);
        }
    }
}
