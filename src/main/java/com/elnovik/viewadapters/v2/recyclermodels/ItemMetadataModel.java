/*
 * Binding checks the cached ads permission and asks AdNetworkConfig for the network through a
 * callback. It then either loads a banner with DorvaDorAdLoader or swaps a new MaxAdView into
 * containerMREC, wired to the shared maxAdViewAdListener and a revenue listener. Ad callbacks
 * become Firebase Analytics events, and paid AppLovin revenue also goes to Airbridge. The
 * read-on-site link follows RelatedItems, while the topic toggle reads and writes TopicDBAdapter,
 * broadcasts event_topics_changed within the app and reruns RegisterNotificationIdTaskV7. Diffing
 * compares the model class and the metadata item id.
 */
package com.elnovik.viewadapters.v2.recyclermodels;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ab180.airbridge.Airbridge;

import com.dorvador.sdk.mediation.AdError;
import com.dorvador.sdk.mediation.AdEventsListener;
import com.dorvador.sdk.mediation.AdRequestConfiguration;
import com.dorvador.sdk.mediation.DorvaDorAdLoader;
import com.dorvador.sdk.mediation.MediationAdListener;
import com.dorvador.sdk.mediation.MediationBannerAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elnovik.R;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.grow.EventParameter;
import com.elnovik.model.ItemMetadata;
import com.elnovik.model.RelatedItems;
import com.elnovik.model.Topic;
import com.elnovik.tasks.RegisterNotificationIdTaskV7;
import com.elnovik.utilities.AdNetworkConfig;
import com.elnovik.utilities.AdsRemovalHelper;
import com.elnovik.utilities.ApplovinIntAndNative;
import com.elnovik.viewadapters.ArticleOptionsListener;
import com.elnovik.views.UniqueTopicView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row shown under an article. It holds an MREC ad slot (Dorvador or AppLovin, chosen at bind time),
 * the "read on site" link, and a follow toggle for the item's unique topic.
 */
public class ItemMetadataModel
        extends RecyclerViewModel<OptionalModelProvider<ItemMetadata>, ItemMetadataModel.ViewHolder> {

    private final List<MaxAdView> adViews = new ArrayList<>(1);
    /**
     * One listener instance is attached to every MaxAdView this model creates; it only logs and
     * reports analytics and never touches the views.
     */
    private MaxAdViewAdListener maxAdViewAdListener = new MaxAdViewAdListener() {
        // A load is reported twice, as a Firebase ad_load event through logAnalytics and to
        // AnalyticsManager.
        @Override
        public void onAdLoaded(MaxAd ad) {
            Log.e("ad_load", ad.getAdUnitId());
            logAnalytics("ad_load", ad, "Ad Loaded");
            AnalyticsManager.log("Ad Loaded", EventParameter.from("user_action", "article_detail_mrec"));
            Log.e("ApplovinAdCallback", "Ad Loaded");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {

            MaxAdWaterfallInfo waterfallInfo = error.getWaterfall();

            // Without waterfall details the failure is reported once through logErrorAnalytics;
            // with them, one event is sent per network response that carries its own error.
            if (waterfallInfo == null) {
                logErrorAnalytics(
                        "ad_load_failed",
                        ApplovinIntAndNative.getInstance(context).applovinMRECAdUnitID(),
                        error,
                        "Ad Load Failed"
                );
                return;
            }

            System.out.println(
                    "Waterfall Name: " + waterfallInfo.getName() + " and Test Name: " + waterfallInfo.getTestName());
            System.out.println("Waterfall latency was: " + waterfallInfo.getLatencyMillis() + " milliseconds");
            List<MaxNetworkResponseInfo> adLoadFailureInfo = error.getWaterfall().getNetworkResponses();
            for (MaxNetworkResponseInfo eachAdLoadFailure : adLoadFailureInfo) {
                // Responses without an error are skipped, so a waterfall whose responses all lack
                // errors produces no Firebase event at all.
                if (eachAdLoadFailure.getError() == null) continue;

                Bundle failReportParams = new Bundle();
                failReportParams.putString("ad_unit_id", ApplovinIntAndNative.getInstance(context).applovinMRECAdUnitID());
                // Prefers the name of the network error's own waterfall when it exists and is
                // non-empty; an empty or missing inner name falls back to the outer waterfall's
                // name.
                failReportParams.putString("ad_source", eachAdLoadFailure.getError().getWaterfall() != null && !eachAdLoadFailure.getError().getWaterfall().getName().isEmpty() ? eachAdLoadFailure.getError().getWaterfall().getName() : waterfallInfo.getName());
                failReportParams.putString("error_message", eachAdLoadFailure.getError().getMessage());
                failReportParams.putInt("error_code", eachAdLoadFailure.getError().getCode());
                failReportParams.putString("user_action", "article_detail_mrec");
                failReportParams.putString("ad_type", "MREC");
                mFirebaseAnalytics.logEvent("ad_load_failed", failReportParams);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Log.e("onAdDisplayFailed", ad.getAdUnitId());
            // Same reporting scheme as onAdLoadFailed, with events named ad_fail_to_display; the
            // ad argument must be non-null because its unit id is logged first.
            MaxAdWaterfallInfo waterfallInfo = error.getWaterfall();

            if (waterfallInfo == null) {
                logErrorAnalytics(
                        "ad_fail_to_display",
                        ApplovinIntAndNative.getInstance(context).applovinMRECAdUnitID(),
                        error,
                        "Ad Display Failed"
                );
                return;
            }

            System.out.println(
                    "Waterfall Name: " + waterfallInfo.getName() + " and Test Name: " + waterfallInfo.getTestName());
            System.out.println("Waterfall latency was: " + waterfallInfo.getLatencyMillis() + " milliseconds");
            List<MaxNetworkResponseInfo> adLoadFailureInfo = error.getWaterfall().getNetworkResponses();
            for (MaxNetworkResponseInfo eachAdLoadFailure : adLoadFailureInfo) {
                if (eachAdLoadFailure.getError() == null) continue;

                Bundle failReportParams = new Bundle();
                failReportParams.putString("ad_unit_id", ApplovinIntAndNative.getInstance(context).applovinMRECAdUnitID());
                failReportParams.putString("ad_source", eachAdLoadFailure.getError().getWaterfall() != null && !eachAdLoadFailure.getError().getWaterfall().getName().isEmpty() ? eachAdLoadFailure.getError().getWaterfall().getName() : waterfallInfo.getName());
                failReportParams.putString("error_message", eachAdLoadFailure.getError().getMessage());
                failReportParams.putInt("error_code", eachAdLoadFailure.getError().getCode());
                failReportParams.putString("user_action", "article_detail_mrec");
                failReportParams.putString("ad_type", "MREC");
                mFirebaseAnalytics.logEvent("ad_fail_to_display", failReportParams);
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            // Clicks are reported both to AnalyticsManager and, through logAnalytics, as a
            // Firebase ad_clicked event.
            AnalyticsManager.log("Ad Clicked", EventParameter.from("user_action", "article_detail_mrec"));
            logAnalytics("ad_clicked", ad, "Ad Clicked");
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
            Log.e("ad_expanded", ad.getAdUnitId());
            logAnalytics("ad_expand", ad, "Ad Expanded");
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            Log.e("ad_collapsed", ad.getAdUnitId());
            Log.e("ApplovinAdCallback", "Ad Collapsed");
            logAnalytics("ad_collapsed", ad, "Ad Collapsed");
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Log.e("ad_display", ad.getAdUnitId());
            logAnalytics("ad_display", ad, "Ad Displayed");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            logAnalytics("ad_hide", ad, "Ad Hidden");
        }
    };

    private final ArticleOptionsListener optionsListener;
    /**
     * Created in the constructor and used by every reporting path here except the revenue
     * callback, which fetches its own instance.
     */
    public FirebaseAnalytics mFirebaseAnalytics;
    private final RelatedItems relatedItems;

    /**
     * relatedItems must be non-null, since onBindViewHolder reads its fields without a null check.
     */
    public ItemMetadataModel(Context context, RelatedItems relatedItems, ArticleOptionsListener optionsListener, OptionalModelProvider<ItemMetadata> model) {
        super(context, model);
        this.optionsListener = optionsListener;
        this.relatedItems = relatedItems;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }


    /**
     * Builds the event from the MaxAd itself, so ad_source and ad_placement name the network that
     * served the ad, and ad_type comes from the format label instead of a fixed string.
     */
    private void logAnalytics(String eventName, MaxAd ad, String message) {
        Log.e("ApplovinAdCallback", message);
        Bundle params = new Bundle();
        params.putString("ad_unit_id", ad.getAdUnitId());
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_placement", ad.getNetworkPlacement());
        params.putString("user_action", "article_detail_mrec");
        params.putString("ad_type", ad.getFormat().getLabel().toString());
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Callers pass the configured MREC unit id; message and code are copied from the MaxError.
     */
    private void logErrorAnalytics(String eventName, String adUnitId, MaxError error, String message) {
        Log.e("ApplovinAdCallback", message + ": " + error.getMessage());
        Bundle params = new Bundle();
        params.putString("ad_unit_id", adUnitId);
        // Called when the error carries no waterfall, so the source may be unknown
        params.putString("ad_source", error.getWaterfall() != null ? error.getWaterfall().getName() : null);
        params.putString("error_message", error.getMessage());
        params.putInt("error_code", error.getCode());
        params.putString("user_action", "article_detail_mrec");
        params.putString("ad_type", "MREC");
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Three independent parts run here: the ad slot, whose work happens inside the fetchAdNetwork
     * callback, then the read-on-site link and the topic toggle, which are set up directly.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // When ads cannot be shown nothing ad-related runs and the container's visibility is not
        // changed here.
        if (AdsRemovalHelper.canShowAdsCached()) {
            Log.e("MREC Dorvador network", AdNetworkConfig.getAdNetwork());
            // The branch is chosen inside the callback through isDorvador(); the adNetwork
            // argument is only logged.
            AdNetworkConfig.fetchAdNetwork(adNetwork -> {
                Log.e("ItemMetadataModel network ==", adNetwork.toString());
                if (AdNetworkConfig.isDorvador()) {
                    // A new loader is built on every bind, and the container is cleared only when
                    // a banner arrives, so until then it keeps whatever it already held.
                    holder.containerMREC.setVisibility(View.VISIBLE);
                    Log.e("Dorvador MREC", "Dorvador MREC");
                    // The fixed placement name also serves as ad_unit_id in all four Dorvador
                    // events below.
                    AdRequestConfiguration adRequestConfiguration =
                            AdRequestConfiguration.Companion.builder(
                                    context, "dorvador_banner_300x250"
                            ).build();
                    DorvaDorAdLoader dorvaDorAdLoader = DorvaDorAdLoader.Companion.builder()
                            .withAdsListener(new MediationAdListener() {
                                @Override
                                public void onBannerAdLoaded(MediationBannerAd mediationBannerAd) {
                                    super.onBannerAdLoaded(mediationBannerAd);
                                    Log.e("Dorvador MREC", "Dorvador onBannerAdLoaded");
                                    // Clearing before adding keeps exactly one banner in the slot;
                                    // an older AppLovin view from a previous bind is dropped here.
                                    holder.containerMREC.removeAllViews();
                                    holder.containerMREC.addView(mediationBannerAd.getView());
                                    Bundle params = new Bundle();
                                    params.putString("ad_unit_id", "dorvador_banner_300x250");
                                    params.putString("user_action", "article_detail_mrec");
                                    params.putString("ad_type", "BANNER");
                                    mFirebaseAnalytics.logEvent("ad_load", params);
                                }

                                // On failure the container stays visible with its earlier content
                                // and only an ad_failure event is logged.
                                @Override
                                public void onFailure(AdError adError) {
                                    Log.e("Dorvador MREC adError", adError.getErrorMessage());
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ad_unit_id", "dorvador_banner_300x250");
                                    bundle.putString("user_action", "article_detail_mrec");
                                    bundle.putString("ad_type", "BANNER");
                                    mFirebaseAnalytics.logEvent("ad_failure", bundle);
                                }
                            })
                            .withAdsEventsListener(new AdEventsListener() {
                                @Override
                                public void onAdClicked() {
                                    Bundle params = new Bundle();
                                    params.putString("ad_unit_id", "dorvador_banner_300x250");
                                    params.putString("ad_placement", "article_detail");
                                    params.putString("user_action", "article_detail");
                                    params.putString("ad_type", "BANNER");
                                    mFirebaseAnalytics.logEvent("ad_clicked", params);
                                }

                                @Override
                                public void onAdImpression() {
                                    Bundle params = new Bundle();
                                    params.putString("ad_unit_id", "dorvador_banner_300x250");
                                    params.putString("user_action", "article_detail_mrec");
                                    params.putString("ad_type", "BANNER");
                                    mFirebaseAnalytics.logEvent("ad_impression", params);
                                }
                            }).build();

                    dorvaDorAdLoader.loadAd(adRequestConfiguration);
                } else {
                    holder.containerMREC.setVisibility(View.VISIBLE);
                    // The holder's previous MaxAdView, which on first bind may be the one found in
                    // the layout, is destroyed before being replaced; removeAllViews below
                    // detaches it from the container.
                    if (holder.adView != null) {
                        holder.adView.setVisibility(View.VISIBLE);
                        holder.adView.destroy();
                    }
                    // The unit id comes from ApplovinIntAndNative, the same source the analytics
                    // events below use.
                    holder.adView = new MaxAdView(ApplovinIntAndNative.getInstance(context).applovinMRECAdUnitID(), MaxAdFormat.MREC, context);

                    // 300x250 dp is the MREC size; at a density of 2.0 this yields 600 by 500
                    // pixels.
                    int width300 = AppLovinSdkUtils.dpToPx(context, 300);
                    int height250 = AppLovinSdkUtils.dpToPx(context, 250);

                    holder.adView.setLayoutParams(new FrameLayout.LayoutParams(width300, height250));
                    // Both listeners are attached before loadAd is called, so callbacks for this
                    // request reach them.
                    holder.adView.setListener(maxAdViewAdListener);
                    // Removes whatever the slot held, including a Dorvador banner from an earlier
                    // bind, before the new view is added.
                    holder.containerMREC.removeAllViews();
                    holder.containerMREC.addView(holder.adView);

                    // Revenue is reported twice: as a Firebase ad_impression event with the
                    // standard ad parameters in USD, and as an Airbridge adImpression event.
                    holder.adView.setRevenueListener(new MaxAdRevenueListener() {
                        @Override
                        public void onAdRevenuePaid(MaxAd ad) {
                            double revenue = ad.getRevenue();

                            // Fetched per callback instead of using mFirebaseAnalytics; both come
                            // from FirebaseAnalytics.getInstance with the model's context.
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
                            bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
                            bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getLabel());
                            bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad.getAdUnitId());
                            bundle.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
                            bundle.putString("ad_unit_id", ad.getAdUnitId());
                            bundle.putString("ad_type", "MREC");
                            bundle.putString("user_action", "article_detail_mrec");
                            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                            firebaseAnalytics.logEvent("ad_impression", bundle);
                            Log.e("MREC Revenue Callback", "Ad Revenue Paid: " + revenue);
                            // The country code comes from the AppLovin SDK configuration and
                            // appears only in the Airbridge payload.
                            final String countryCode = AppLovinSdk.getInstance(context).getConfiguration().getCountryCode();
                            // Double-brace maps build the payload shape action, label, value,
                            // currency, plus adPartners holding an appLovin map of revenue,
                            // country, network, unit, creative and placement details.
                            Airbridge.trackEvent("airbridge.adImpression", new HashMap<String, Object>() {{
                                put("action", ad.getNetworkName());
                                put("label", ad.getNetworkPlacement());
                                put("value", ad.getRevenue());
                                put("adPartners", new HashMap<String, Object>() {
                                    {
                                        put("appLovin", new HashMap<String, Object>() {{
                                            put("revenue", ad.getRevenue());
                                            put("country_code", countryCode);
                                            put("network_name", ad.getNetworkName());
                                            put("network_placement", ad.getNetworkPlacement());
                                            put("adunit_identifier", ad.getAdUnitId());
                                            put("creative_identifier", ad.getCreativeId());
                                            put("placement", ad.getPlacement());
                                        }});
                                    }
                                });
                                put("currency", "USD");
                            }});
                        }
                    });

                    holder.adView.loadAd();
                    // ad_request is logged right after loadAd on every AppLovin bind, whether or
                    // not the load later succeeds.
                    Bundle params = new Bundle();
                    params.putString("ad_unit_id", ApplovinIntAndNative.getInstance(context).applovinMRECAdUnitID());
                    params.putString("user_action", "article_detail_mrec");
                    params.putString("ad_type", "MREC");
                    mFirebaseAnalytics.logEvent("ad_request", params);
                }
            });
        }

        // Sources with their own content hide both link views; otherwise a click goes to
        // optionsListener and the label names the source.
        if (!relatedItems.proprietaryContent) {
            Log.e("relatedItems.getAssociatedSource()", relatedItems.getAssociatedSource());
            holder.readOnSiteContainer.setOnClickListener(optionsListener);
            // Appending an empty string changes nothing, so the label is the read_on_site text
            // followed directly by the source name; any spacing must come from the string
            // resource.
            holder.readOnSiteText.setText(context.getString(R.string.read_on_site)
                    .concat("")
                    .concat(relatedItems.getAssociatedSource()));
            holder.readOnSiteContainer.setVisibility(View.VISIBLE);
            holder.readOnSiteText.setVisibility(View.VISIBLE);
        } else {
            holder.readOnSiteContainer.setVisibility(View.GONE);
            holder.readOnSiteText.setVisibility(View.GONE);
        }

        ItemMetadata metadata = model.provide();
        // Topic controls show only when metadata exists and has a non-empty unique topic; a null
        // metadata value or empty name hides both views.
        if ((metadata != null) && !TextUtils.isEmpty(metadata.getUniqueTopic())) {
            holder.uniqueTopic.setVisibility(View.VISIBLE);
            holder.getNotified.setVisibility(View.VISIBLE);

            Topic uniqueTopic = TopicDBAdapter.getInstance(context).getTopicsByName(metadata.getUniqueTopic());
            // A topic missing from the database counts as not followed, so the toggle starts
            // unchecked.
            boolean showAsFollowing = (uniqueTopic != null) && uniqueTopic.isFollowed();
            holder.uniqueTopic.setChecked(showAsFollowing);
            holder.uniqueTopic.setUniqueTopic(metadata.getUniqueTopic());
            holder.uniqueTopic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling first makes the checked state after the click the value that gets
                    // stored.
                    holder.uniqueTopic.toggle();

                    boolean followed = holder.uniqueTopic.isChecked();
                    // A follow click passes the topic name, true and 0 to updateOrCreate; an
                    // unfollow click passes the name, false and -1.
                    int changeValue = followed ? 0 : -1;

                    TopicDBAdapter.getInstance(v.getContext()).updateOrCreate(metadata.getUniqueTopic(),
                            followed, changeValue);

                    Intent updateTextAndNewCountIntent = new Intent();
                    updateTextAndNewCountIntent.setAction("event_topics_changed");
                    // setPackage limits the broadcast to receivers inside this app.
                    context.sendBroadcast(
                            updateTextAndNewCountIntent.setPackage(context.getPackageName()));
                    // Runs on every click in both directions, after the database write and the
                    // broadcast.
                    new RegisterNotificationIdTaskV7(context).execute();

                    if (followed) {
                        AnalyticsManager.log("Topic followed from item view",
                                EventParameter.from("topic", holder.uniqueTopic.getUniqueTopic()));
                    } else {
                        AnalyticsManager.log("Topic unfollowed from item view",
                                EventParameter.from("topic", holder.uniqueTopic.getUniqueTopic()));
                    }
                }
            });
        } else {
            holder.uniqueTopic.setVisibility(View.GONE);
            holder.getNotified.setVisibility(View.GONE);
        }
    }

    /**
     * The ad fields are looked up only when ads are allowed at inflation time; otherwise they stay
     * null. adView is set only when the network is not Dorvador.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private Context context;

        private UniqueTopicView uniqueTopic;
        private TextView getNotified;
        public MaxAdView adView;

        public ViewGroup containerMREC;
        private ViewGroup readOnSiteContainer;
        public TextView readOnSiteText;

        public ViewHolder(View view) {
            super(view);
            uniqueTopic = view.findViewById(R.id.unique_topic);
            getNotified = view.findViewById(R.id.get_notified);
            readOnSiteContainer = (ViewGroup) view.findViewById(R.id.containerReadOnSite);
            readOnSiteText = (TextView) view.findViewById(R.id.textViewReadOnSite);
            // Binding writes into containerMREC whenever canShowAdsCached() is true, so the
            // container lookup here runs under the same check.
            if (AdsRemovalHelper.canShowAdsCached()) {
                if (AdNetworkConfig.isDorvador()) {
                    containerMREC = (ViewGroup) view.findViewById(R.id.containerMREC);
                } else {
                    // The layout view with id mrec must be a MaxAdView or this cast throws; it is
                    // destroyed and replaced on the first AppLovin bind.
                    adView = (MaxAdView) view.findViewById(R.id.mrec);
                    containerMREC = (ViewGroup) view.findViewById(R.id.containerMREC);
                }
            }
        }
    }

    @Override
    public boolean isSameItem(RecyclerViewModel o) {
        // Items are the same when the model class matches and the item IDs are equal. Missing
        // metadata matches only missing metadata.
        return isSameModelClass(o) && sameItemId((ItemMetadata) ((OptionalModelProvider) o.getModel()).provide(), model.provide());
    }

    @Override
    public boolean isSameContent(RecyclerViewModel o) {
        // Uses the same model-class and item-id test as isSameItem, so rows with the same item id
        // count as equal content whatever else their metadata holds.
        return isSameModelClass(o) && sameItemId((ItemMetadata) ((OptionalModelProvider) o.getModel()).provide(), model.provide());
    }

    private static boolean sameItemId(ItemMetadata other, ItemMetadata own) {
        // For two present items the ids are compared with ==, so ids 7 and 7 match and 7 and 8 do
        // not.
        return (other == null || own == null) ? other == own : other.getItemId() == own.getItemId();
    }

    @Override
    public int getItemType() {
        return 9103;
    }
}
