/*
 * Base for the renderers of stream ad rows: a subclass creates an AdLayout in a container, binds a
 * BaseModel to it, tells whether a view is its video view and clears its state. The controller is
 * fixed at construction.
 */
package com.belbelix.sdk;

import android.view.View;
import android.view.ViewGroup;

/**
 * Creates and binds the ad rows of a stream, from an XML layout or a layout from the server.
 */
abstract class StreamView {

    final StreamAdController streamAdController;

    StreamView(StreamAdController streamAdController) {
        this.streamAdController = streamAdController;
    }

    abstract void clear();

    abstract boolean containsVideoView(View view);

    abstract void onBindAdLayout(AdLayout adLayout, BaseModel model);

    abstract AdLayout onCreateAdLayout(ViewGroup container);
}
