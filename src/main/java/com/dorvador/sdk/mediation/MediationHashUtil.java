/*
 * Adds an integer to a string's hash, then scales it, wrapping on int overflow.
 */
package com.dorvador.sdk.mediation;

public final class MediationHashUtil {
    public static int computeHash(String str, int randomNumber, int multiplier) {
        return ((str.hashCode() + randomNumber) * multiplier);
    }
}
