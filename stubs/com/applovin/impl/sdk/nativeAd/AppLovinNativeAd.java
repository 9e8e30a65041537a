// Stand-in: AppLovin SDK's native ad type; the app only holds a reference of it.
package com.applovin.impl.sdk.nativeAd;

public class AppLovinNativeAd {
}
