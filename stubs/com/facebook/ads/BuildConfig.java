// Stand-in: Meta Audience Network SDK build flags of the (release) SDK.
package com.facebook.ads;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    private BuildConfig() {}
}
