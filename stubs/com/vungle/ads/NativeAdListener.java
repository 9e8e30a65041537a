// Stand-in: Vungle (Liftoff Monetize) SDK v7 NativeAd listener.
package com.vungle.ads;

public interface NativeAdListener extends BaseAdListener {
}
