/*
 * The lifecycle states a player passes to VideoPlayerStateListener.onStateChanged.
 */
package com.belbelix.sdk;

/**
 * The states a {@link VideoPlayer} reports.
 */
enum VideoPlayerState {
    IDLE,
    LOADING,
    PLAYING,
    PAUSED,
    ENDED
}
