// Stand-in: Vungle (Liftoff Monetize) SDK v7 SDK entry; an app id starts it, and the bidding token names the app.
package com.vungle.ads;

import android.content.Context;

public final class VungleAds {
    private static String appId;

    private VungleAds() {}

    public static void init(Context context, String appId, InitializationListener listener) {
        // The listener is called at once on the calling thread, while the SDK starts up
        // asynchronously and reports back later.
        if (appId == null || appId.isEmpty()) {
            listener.onError(new VungleError(6, "App id is empty"));
        } else {
            VungleAds.appId = appId;
            listener.onSuccess();
        }
    }

    public static String getBiddingToken(Context context) {
        return appId == null ? null : appId + ":" + context.getPackageName();
    }
}
