/*
 * Lists the tracking events the player reports, from creativeView through the quartiles to
 * progress.
 */
package com.belbelix.sdk.vastparser;

/**
 * The VAST tracking events the SDK fires; each name is the event key in the trackers map.
 */
public enum VideoEvents {
    creativeView,
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    pause,
    resume,
    fullscreen,
    progress
}
