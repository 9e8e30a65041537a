// Stand-in: Sharethrough SDK configuration: the context and the placement key.
package com.sharethrough.sdk;

import android.content.Context;

public class STRSdkConfig {
    final Context context;
    final String placementKey;

    public STRSdkConfig(Context context, String placementKey) {
        this.context = context;
        this.placementKey = placementKey;
    }
}
