// Stand-in: Vungle (Liftoff Monetize) SDK v7 ad options; none is read here.
package com.vungle.ads;

public class AdConfig {
}
