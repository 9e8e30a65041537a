// Stand-in: ExoPlayer 2 (its first 2.x API), not served by any registry; see SimpleExoPlayer.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    public static String getUserAgent(Context context, String applicationName) {
        // Omits the app's version name, which ExoPlayer's Util puts after the application name.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.0";
    }
}
