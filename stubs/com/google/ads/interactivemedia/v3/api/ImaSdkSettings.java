// Stand-in: Google IMA SDK (interactive media ads, VAST video) SDK settings.
package com.google.ads.interactivemedia.v3.api;

/**
 * Holds none of the IMA SDK's settings.
 */
public class ImaSdkSettings {
}
