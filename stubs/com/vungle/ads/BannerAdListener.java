// Stand-in: Vungle (Liftoff Monetize) SDK v7 BannerAd listener.
package com.vungle.ads;

public interface BannerAdListener extends BaseAdListener {
}
