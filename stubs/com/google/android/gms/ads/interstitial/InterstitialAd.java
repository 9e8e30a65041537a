// Stand-in: Google Mobile Ads interstitial. For an ad unit whose mediation data names adapters (StandInMediation),
// they load it and show it, and report its impression and click to the FullScreenContentCallback.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;
import com.google.android.gms.ads.StandInMediation;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class InterstitialAd extends StandInFullScreenAd {
    private MediationInterstitialAd mediatedAd;

    protected InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * adRequest is never read in this stub, while the Google Mobile Ads SDK sends the request's
     * targeting and extras with each ad request.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        boolean mediated = StandInMediation.mediate(context, adUnitId, (adapter, serverParameters, mediationCallback) ->
                adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(context, serverParameters), mediationCallback),
                new MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>() {
                    @Override
                    public MediationInterstitialAdCallback onSuccess(MediationInterstitialAd mediatedAd) {
                        InterstitialAd ad = new InterstitialAd(adUnitId);
                        ad.mediatedAd = mediatedAd;
                        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(ad));
                        return new MediationInterstitialAdCallback() {
                            @Override
                            public void reportAdImpression() {
                                if (ad.getFullScreenContentCallback() != null) ad.getFullScreenContentCallback().onAdImpression();
                            }

                            @Override
                            public void reportAdClicked() {
                                if (ad.getFullScreenContentCallback() != null) ad.getFullScreenContentCallback().onAdClicked();
                            }
                        };
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        callback.onAdFailedToLoad(StandInMediation.loadAdError(adError));
                    }
                });
        if (!mediated) {
            load(adUnitId, InterstitialAd::new, callback);
        }
    }

    public void show(Activity activity) {
        if (mediatedAd != null) {
            mediatedAd.showAd(activity);
        } else {
            present(null);
        }
    }
}
