// Stand-in: Google Mobile Ads initialization status. The stand-in has no adapters of its own to report.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
