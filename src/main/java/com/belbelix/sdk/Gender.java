/*
 * A fixed set of values; renaming a constant changes the name that goes into the request.
 */
package com.belbelix.sdk;

/**
 * The user's gender for targeting, sent by name in the ad request.
 */
public enum Gender {
    MALE,
    FEMALE,
    OTHER
}
