// Stand-in: Vungle (Liftoff Monetize) SDK v7 InterstitialAd listener.
package com.vungle.ads;

public interface InterstitialAdListener extends BaseAdListener {
}
