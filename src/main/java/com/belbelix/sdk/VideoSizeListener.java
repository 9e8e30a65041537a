/*
 * Receives a player's new video width and height.
 */
package com.belbelix.sdk;

interface VideoSizeListener {

    void onVideoSizeChanged(int width, int height);
}
