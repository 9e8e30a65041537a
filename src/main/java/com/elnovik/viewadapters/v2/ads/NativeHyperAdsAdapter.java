/*
 * Acts as an AdMob custom banner event that loads an HADNativeAd for the placement given as the
 * server parameter. Once the ad loads, it hands AdMob a NativeAdCarrier instead of a banner view.
 * The carrier's RealAdViewProvider binds the ad's title, call to action, description, icon and
 * main image into the app's NativeAdViewHolder when the list binds the item, and it registers the
 * root view for interaction. A missing server parameter, a null loaded ad and an SDK error are
 * each reported through onAdFailedToLoad with a different code. onDestroy detaches the listener
 * and drops the ad.
 */
package com.elnovik.viewadapters.v2.ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.selvanex.lib.sdk.nativeads.Ad;
import com.selvanex.lib.sdk.nativeads.AdListener;
import com.selvanex.lib.sdk.nativeads.HADNativeAd;

public class NativeHyperAdsAdapter implements CustomEventBanner {
    /**
     * The provider callbacks read this field rather than a captured copy, so they see whatever
     * instance it holds when they run. A later requestBannerAd call replaces it.
     */
    private HADNativeAd nativeAd;


    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, final Bundle bundle) {
        // An empty or null placement fails at once with code 1, and no ad object is created.
        if (!TextUtils.isEmpty(serverParameter)) {
            // The SDK object gets the application context. The context passed in is still used for
            // the carrier and for Glide.
            nativeAd = new HADNativeAd(context.getApplicationContext(),
                    serverParameter);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                    // A null ad from the SDK is reported with code 0 and no carrier is built.
                    if (ad != null) {
                        NativeAdCarrier adCarrier = new NativeAdCarrier(context);
                        NativeAdCarrier.RealAdViewProvider realAdViewProvider = new NativeAdCarrier.RealAdViewProvider() {
                            @Override
                            public String priorityString() {
                                return null;
                            }

                            @Override
                            public String getProviderName() {
                                return "Hyper";
                            }

                            @Override
                            public Object getRealNativeAd() {
                                return nativeAd;
                            }

                            @Override
                            public void onBindViewHolder(int position, NativeAdViewHolder viewHolder) {
                                // Shared item adjustments run first, and then the ad's content
                                // overwrites individual fields of the holder.
                                applyItemViewChanges(bundle, viewHolder);
                                // Registers the holder's root view, so interaction anywhere on the
                                // item is attributed to this ad.
                                nativeAd.registerViewForInteraction(ad, viewHolder.root);
                                // An empty title or call to action leaves the view's current text
                                // in place instead of clearing it.
                                if (!TextUtils.isEmpty(ad.getTitle())) {
                                    viewHolder.title.setText(ad.getTitle());
                                }
                                if (!TextUtils.isEmpty(ad.getCta())) {
                                    viewHolder.action.setText(ad.getCta());
                                }
                                // description and category are null-checked because a layout may
                                // omit them. title, action, brandLogo and cover are used without a
                                // check.
                                if (viewHolder.description != null) {
                                    if (!TextUtils.isEmpty(ad.getDescription())) {
                                        viewHolder.description.setText(ad.getDescription());
                                    }
                                }
                                if (viewHolder.category != null) {
                                    viewHolder.category.setVisibility(View.GONE);
                                }
                                // An empty icon or image URL hides the matching view instead of
                                // loading into it.
                                if (!TextUtils.isEmpty(ad.getIcon_url())) {
                                    Glide.with(context).load(ad.getIcon_url()).fitCenter().into(viewHolder.brandLogo);
                                } else {
                                    viewHolder.brandLogo.setVisibility(View.GONE);
                                }
                                if (!TextUtils.isEmpty(ad.getImage_url())) {
                                    // The cover is cast here, so the bound layout's cover must be
                                    // an ImageView.
                                    Glide.with(context).load(ad.getImage_url()).fitCenter().into((ImageView) viewHolder.cover);
                                } else {
                                    viewHolder.cover.setVisibility(View.GONE);
                                }

                            }

                            @Override
                            public int getItemViewType() {
                                // isCollapsed on this context and bundle chooses view type 118;
                                // otherwise the type is 117.
                                return isCollapsed(context, bundle) ? 118 : 117;
                            }
                        };
                        adCarrier.setRealAdProvider(realAdViewProvider);
                        listener.onAdLoaded(adCarrier);
                    } else {
                        listener.onAdFailedToLoad(0);
                    }
                }

                @Override
                public void onError(Ad ad, String s) {
                    // The SDK error text is ignored; every load error is reported with code 3.
                    listener.onAdFailedToLoad(3);
                }

                @Override
                public void onAdClicked() {

                }
            });
            // The requested content set matches what the binder above reads: title, icon, main
            // image and description.
            nativeAd.setContent("title,icon,main,description");
            // The listener is installed before the load starts, so no load callback is missed.
            nativeAd.loadAd();
        } else {
            listener.onAdFailedToLoad(1);
        }
    }

    @Override
    public void onDestroy() {
        if (nativeAd!=null){
            nativeAd.setAdListener(null);
        }
        nativeAd=null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
