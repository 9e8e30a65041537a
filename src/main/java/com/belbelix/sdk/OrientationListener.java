/*
 * Turns rotation sensor events into notices of changes in the configuration's orientation, passed
 * to a subclass through onOrientationUpdated. The constructor records the current orientation and
 * enables the listener, so listening starts as soon as it is built. Each sensor event rereads the
 * configuration and reports only when the value differs from the stored one.
 */
package com.belbelix.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

import java.lang.ref.SoftReference;

/**
 * This class is responsible for handling the orientation events and notifying
 * subclasses when the configuration orientation changes.
 */
public abstract class OrientationListener extends OrientationEventListener {

    SoftReference<Context> refContext;
    int lastKnownOrientation = Configuration.ORIENTATION_UNDEFINED;

    public OrientationListener(Context context) {
        super(context);
        this.refContext = new SoftReference<>(context);
        lastKnownOrientation = getOrientation();
        enable();
    }

    /**
     * Falls back to ORIENTATION_UNDEFINED when the context has been collected or its resources
     * can't be read.
     */
    private int getOrientation(){
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        try {
            orientation = refContext.get().getResources().getConfiguration().orientation;
        } catch (Exception e) {}
        return orientation;
    }

    @Override
    public void onOrientationChanged(int orientation) {

        int newOrientation = getOrientation();
        if( lastKnownOrientation!=newOrientation ) {
            lastKnownOrientation = newOrientation;
            onOrientationUpdated(lastKnownOrientation);
        }
    }

    abstract void onOrientationUpdated(int newOrientation);
}
