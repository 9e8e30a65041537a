// Stand-in: Google IMA SDK (interactive media ads, VAST video) factory of the SDK's objects.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.view.ViewGroup;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class ImaSdkFactory {
    private static final ImaSdkFactory instance = new ImaSdkFactory();

    private ImaSdkFactory() {}

    public static ImaSdkFactory getInstance() { return instance; }

    public static AdDisplayContainer createAdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
        return new AdDisplayContainer(container, player);
    }

    public AdsRequest createAdsRequest() { return new AdsRequest(); }

    public ImaSdkSettings createImaSdkSettings() { return new ImaSdkSettings(); }

    /**
     * The context and SDK settings are ignored here; the IMA SDK's loader uses both.
     */
    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
        return new AdsLoader(container);
    }

    public AdsRenderingSettings createAdsRenderingSettings() { return new AdsRenderingSettings(); }
}
