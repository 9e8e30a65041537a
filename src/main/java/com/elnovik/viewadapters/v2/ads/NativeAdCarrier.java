/*
 * Lets a native custom event pass its ad back through the banner path as a plain FrameLayout. The
 * carrier holds a RealAdViewProvider, which NativeAd later reads to bind the ad into a list row.
 * createViewHolder picks a row layout by the provider's view type. The provider base class turns
 * the custom-event Bundle into an ad type and a list mode, then hides or shows the cover,
 * description and divider to match.
 */
package com.elnovik.viewadapters.v2.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elnovik.R;
import com.elnovik.utilities.UIUtils;
import com.sharethrough.sdk.BasicAdView;

/**
 * The view a native custom event hands back as its "banner". It carries the provider that binds
 * the network's ad into a list row, where the ad is really shown.
 */
public class NativeAdCarrier extends FrameLayout {
    /**
     * Null until the custom event sets it; NativeAd.isLoaded treats a null provider as not loaded.
     */
    private RealAdViewProvider realAdProvider;

    public NativeAdCarrier(Context context) {
        super(context);
    }

    public void setRealAdProvider(RealAdViewProvider provider) {
        this.realAdProvider = provider;
    }

    public RealAdViewProvider getRealAdProvider() {
        return realAdProvider;
    }

    /**
     * The row for a provider's view type. Every provider binds into the native ad row; Sharethrough
     * (104, 105) puts its creatives into the row inside its own BasicAdView, and the DorvaDor and
     * AppLovin MAX rows (30, 31, 110) keep the ad container apart from the asset views, as their
     * provider fills the container with the network's own ad view.
     */
    public static RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The row is built in code rather than inflated with the parent, so it gets RecyclerView
        // layout params of full width and content height.
        if (viewType == 104 || viewType == 105) {
            BasicAdView adView = new BasicAdView(parent.getContext());
            adView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // BasicAdView is given the native ad row layout with the ids of its title,
            // description, sponsor and cover views.
            adView.prepareWithResourceIds(R.layout.native_ad_row, R.id.ad_title, R.id.ad_description, R.id.sponsor, R.id.ad_cover);
            return new NativeAdViewHolder(adView);
        }
        if (viewType == 30 || viewType == 31 || viewType == 110) {
            return new NativeAdViewHolder(inflater.inflate(R.layout.native_ad_network_row, parent, false));
        }
        // Every other view type, including TYPE_AD_PLACEHOLDER, gets the plain native ad row.
        return new NativeAdViewHolder(inflater.inflate(R.layout.native_ad_row, parent, false));
    }

    /**
     * Binds one network's ad into a row. The custom-event extras Bundle tells the row's ad type
     * ("bundle_ad_type": 2 = among comments, 3 = under the entry) and may set "bundle_list_mode".
     */
    public abstract static class RealAdViewProvider {
        public abstract Object getRealNativeAd();

        public abstract String getProviderName();

        public abstract String priorityString();

        public abstract int getItemViewType();

        public abstract void onBindViewHolder(int position, NativeAdViewHolder holder);

        public boolean readyToShowAd(int position) {
            // By default an ad can show at any position; a provider overrides this to hold an ad
            // back.
            return true;
        }

        public int getAdType(Bundle bundle) {
            // A missing Bundle or a missing key both give 0, which is neither the comments type
            // nor the entry type.
            return bundle == null ? 0 : bundle.getInt("bundle_ad_type", 0);
        }

        public int getListMode(Context context, Bundle bundle) {
            // An explicit "bundle_list_mode" in the Bundle overrides the app-wide list mode from
            // UIUtils.
            return bundle != null && bundle.containsKey("bundle_list_mode")
                    ? bundle.getInt("bundle_list_mode") : UIUtils.getListMode(context);
        }

        /** Ads among comments, and all ads in the collapsed list mode, show without their cover. */
        public boolean isCollapsed(Context context, Bundle bundle) {
            // Example: ad type 3 with a non-collapsed list mode is shown expanded, while ad type 2
            // is collapsed in any list mode.
            return getAdType(bundle) == 2 || getListMode(context, bundle) == UIUtils.LIST_MODE_COLLAPSED;
        }

        public void applyItemViewChanges(Bundle bundle, NativeAdViewHolder holder) {
            // The holder must come from a row with the cover parent, description and bottom
            // divider views, because all three are used without a null check.
            boolean collapsed = isCollapsed(holder.itemView.getContext(), bundle);
            holder.coverParent.setVisibility(collapsed ? View.GONE : View.VISIBLE);
            holder.description.setVisibility(collapsed ? View.GONE : View.VISIBLE);
            holder.bottomDivider.setVisibility(getAdType(bundle) == 2 ? View.VISIBLE : View.GONE);
        }
    }
}
