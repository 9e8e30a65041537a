/*
 * Logs an AD_CLICKED event for a native custom format ad, reading its "Headline" and "Body" text
 * fields by name and adding them as parameters.
 */
package com.dorvador.sdk.mediation

class NativeCustomFormatAdClickEvent(
    val ad: Ad,
    val manager: DorvaDorMediationManager,
    val entry: CacheEntry,
    val placement: Placement,
    val reqId: String
) : () -> Unit {
    override fun invoke() {
        manager.analytics.logEvent(
            manager.analyticsHelper.createEvent(
                reqId,
                EventType.AD_CLICKED,
                buildMap<String, String> {
                    val nativeCustomFormatAd = ad as MediationNativeCustomFormatAd
                    // The text is converted to a string before take(100), so the limit applies to
                    // the string form. A 150-character headline is logged as its first 100
                    // characters.
                    put("headline", nativeCustomFormatAd.getText("Headline").toString().take(100))
                    put("body", nativeCustomFormatAd.getText("Body").toString().take(100))
                },
                (ad as MediationNativeCustomFormatAd).adType.name,
                placement.id,
                entry.adUnitId,
                ad.sdk.name
            )
        )
    }
}
