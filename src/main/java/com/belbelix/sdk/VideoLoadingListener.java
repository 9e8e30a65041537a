/*
 * VideoView implements this to show its loading spinner while loading is true.
 */
package com.belbelix.sdk;

interface VideoLoadingListener {

    void isVideoLoading(boolean loading);
}
