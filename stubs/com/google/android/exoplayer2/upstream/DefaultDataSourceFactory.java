// Stand-in: ExoPlayer 2 (its first 2.x API), not served by any registry; see SimpleExoPlayer.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    /**
     * All arguments are ignored, unlike ExoPlayer.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
