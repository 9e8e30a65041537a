package com.belbelix.sdk;

/**
 * Why an ad request failed.
 */
public enum AdError {

    /**
     * The request could not be sent, or the server's answer could not be read or held no ad.
     */
    GENERIC
}
