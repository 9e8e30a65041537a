// Stand-in: ExoPlayer 2 (its first 2.x API), not served by any registry; see SimpleExoPlayer.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveVideoTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        /**
         * Ignores the meter, unlike ExoPlayer's bandwidth-adaptive factory.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
