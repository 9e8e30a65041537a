/*
 * Receives each VideoPlayerState that a VideoPlayer reports.
 */
package com.belbelix.sdk;

interface VideoPlayerStateListener {

    void onStateChanged(VideoPlayerState videoPlayerState);
}
