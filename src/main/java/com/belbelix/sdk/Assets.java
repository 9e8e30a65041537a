/*
 * Opens the bundled images as streams resolved next to this class in its package. Each method
 * returns null when the resource is absent, and the caller closes the stream.
 */
package com.belbelix.sdk;

import androidx.annotation.Nullable;

import java.io.InputStream;

/**
 * The images shipped with the SDK (resources beside this class): the AdChoices mark and the image
 * shown when an ad image fails to load.
 */
class Assets {

    @Nullable
    static InputStream getAdChoiceImage() {
        return Assets.class.getResourceAsStream("adchoices.png");
    }

    @Nullable
    static InputStream getErrorImage() {
        return Assets.class.getResourceAsStream("error.png");
    }
}
