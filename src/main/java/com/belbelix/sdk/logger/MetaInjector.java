/*
 * Callback that receives each server log event so shared meta can be added.
 */
package com.belbelix.sdk.logger;

import androidx.annotation.NonNull;

/**
 * Adds the meta that every server log event shares, such as the device and the ad unit.
 */
public interface MetaInjector {

    void injectMeta(@NonNull LogEvent logEvent);
}
