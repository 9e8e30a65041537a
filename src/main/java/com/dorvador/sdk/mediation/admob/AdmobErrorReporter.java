/*
 * Wraps an error code and reason in an AdError and passes it to the callback's onFailure.
 */
package com.dorvador.sdk.mediation.admob;

import com.dorvador.sdk.mediation.AdError;
import com.dorvador.sdk.mediation.MediationAdLoadCallback;

public final class AdmobErrorReporter {
    public static void reportFailure(int errorCode, String reason, MediationAdLoadCallback callback) {
        callback.onFailure(new AdError(errorCode, reason));
    }
}
