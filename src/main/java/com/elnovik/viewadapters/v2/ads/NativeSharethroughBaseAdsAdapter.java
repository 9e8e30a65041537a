/*
 * Base class for AdMob custom banner events backed by a shared SharethroughHelper. requestBannerAd
 * saves the listener, context and bundle, then resolves a placement key from the server parameter
 * or from the network's custom fields. It then asks the subclass's helper either to deliver an ad
 * through onAdLoaded or to report onAdFailed. A delivered Sharethrough instance is wrapped in a
 * NativeAdCarrier whose provider places the creative for the list position into a BasicAdView when
 * the item is bound. Subclasses supply the helper and the provider name.
 */
package com.elnovik.viewadapters.v2.ads;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.elnovik.R;
import com.elnovik.nfa.Network;
import com.elnovik.utilities.UIUtils;
import com.sharethrough.sdk.BasicAdView;
import com.sharethrough.sdk.Sharethrough;

public abstract class NativeSharethroughBaseAdsAdapter implements CustomEventBanner, SharethroughHelper.SharethroughAdListener {
    private static final int MAX_FEED_ITEMS = 150;
    /**
     * May be null; it is read only as the fallback source of the placement key.
     */
    private final Network network;
    private CustomEventBannerListener listener;
    private Context context;
    private String serverParameter;
    private Bundle bundle;
        public NativeSharethroughBaseAdsAdapter(Network network) {
        this.network = network;
    }

    /**
     * Fills a holder from an inflated BasicAdView using fixed view IDs. Any ID missing from the
     * layout leaves that holder field null, which is why binders null-check optional fields.
     */
    public static void initializeSharethroughViewHolder(BasicAdView v, NativeAdViewHolder vh) {
        vh.card = (CardView) v.findViewById(R.id.ad_card);
        vh.action = (TextView) v.findViewById(R.id.ad_action);
        vh.cover = v.findViewById(R.id.ad_cover);
        vh.coverParent = v.findViewById(R.id.cover_parent);
        vh.title = (TextView) v.findViewById(R.id.ad_title);
        vh.sponsor = (TextView) v.findViewById(R.id.sponsor);
        vh.description = (TextView) v.findViewById(R.id.ad_description);
        vh.container = (ViewGroup) v.findViewById(R.id.ad_container);
        vh.bottomDivider = v.findViewById(R.id.bottom_divider);
        vh.starsContainer = v.findViewById(R.id.stars_container);
        vh.brandLogo = (ImageView) v.findViewById(R.id.brand_logo);
        vh.category = (TextView) v.findViewById(R.id.category);

    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // These are stored before the helper is asked, because handleListener may call onAdLoaded
        // or onAdFailed synchronously, and those methods read these fields.
        this.listener = listener;
        this.serverParameter = serverParameter;
        this.context = context;
        this.bundle = bundle;

        String placementKey = serverParameter;

        // A non-empty server parameter wins. If the parameter is empty and there is no network, no
        // key resolves and the request fails with code 1.
        if (TextUtils.isEmpty(placementKey) && network != null) {
            placementKey = network.getCustomFields().getPlacementKey();
        }

        // Fails with code 1 when the subclass has no helper or no key resolves. The key is only
        // checked here and is not passed to the helper.
        if (getSharethroughHelper() != null && !TextUtils.isEmpty(placementKey)) {
            getSharethroughHelper().handleListener(this);
        } else {
            listener.onAdFailedToLoad(1);
        }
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

    @Override
    public void onAdLoaded(final Sharethrough sharethrough) {
        // Uses the context and bundle saved by the last requestBannerAd call.
        NativeAdCarrier adCarrier = getNativeAdCarrier(context, sharethrough, bundle);
        if (listener != null) {
            listener.onAdLoaded(adCarrier);
        }
    }

    @NonNull
    public NativeAdCarrier getNativeAdCarrier(final Context context, final Sharethrough sharethrough, final Bundle bundle) {
        NativeAdCarrier adCarrier = new NativeAdCarrier(context);
        NativeAdCarrier.RealAdViewProvider realAdViewProvider = new NativeAdCarrier.RealAdViewProvider() {
            @Override
            public void onBindViewHolder(int position, NativeAdViewHolder viewHolder) {
                applyItemViewChanges(bundle, viewHolder);
                // The holder's root must be a BasicAdView, and the list position selects which
                // creative is shown.
                sharethrough.putCreativeIntoAdView((BasicAdView) viewHolder.root, position);
                if (viewHolder.description != null) {

                    if (TextUtils.isEmpty(viewHolder.description.getText())) {
                        viewHolder.description.setVisibility(View.GONE);
                    } else {
                        viewHolder.description.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public int getItemViewType() {
                // Returns 105 when the list mode is collapsed and 104 otherwise.
                return getListMode(context, bundle) == UIUtils.LIST_MODE_COLLAPSED ? 105 : 104;
            }

            @Override
            public String priorityString() {
                return null;
            }

            @Override
            public String getProviderName() {
                return getFlurryName();
            }

            @Override
            public boolean readyToShowAd(int position) {
                // Keeps the base readiness check and also requires either a creative already
                // placed at this position or at least one ready ad.
                return super.readyToShowAd(position) && (sharethrough.isAdAtPosition(position) || sharethrough.getNumberOfAdsReadyToShow() > 0);
            }

            @Override
            public Object getRealNativeAd() {
                // No SDK ad object is exposed; the creative stays inside the Sharethrough
                // instance.
                return null;
            }
        };

        adCarrier.setRealAdProvider(realAdViewProvider);
        return adCarrier;
    }

    @Override
    public void onAdFailed() {
        // Uses the same code 1 as a missing placement key.
        if (listener != null) {
            listener.onAdFailedToLoad(1);
        }
    }

    protected abstract SharethroughHelper getSharethroughHelper();

    protected abstract String getFlurryName();
}
