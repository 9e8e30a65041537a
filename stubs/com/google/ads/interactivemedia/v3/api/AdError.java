// Stand-in: Google IMA SDK (interactive media ads, VAST video) ad error.
package com.google.ads.interactivemedia.v3.api;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
