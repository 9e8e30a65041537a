// Stand-in: ExoPlayer 2 (its first 2.x API), not served by any registry; see SimpleExoPlayer.
package com.google.android.exoplayer2;

/**
 * No buffering policy here, unlike ExoPlayer's.
 */
public final class DefaultLoadControl implements LoadControl {
}
