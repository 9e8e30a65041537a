/*
 * Both callbacks carry the URL, so one listener can tell several loads apart.
 */
package com.belbelix.sdk;

import android.graphics.Bitmap;

/**
 * Told when an image that {@link ImageManager} loads is ready or has failed.
 */
public interface ImageLoadListener {

    void imageHasLoaded(String url, Bitmap bitmap);

    void imageFailedToLoad(String url);
}
