/*
 * Resumes the waiting coroutine with the true or false result that the remote config fetch
 * reports.
 */
package com.dorvador.sdk.mediation

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class FetchConfigListener(
    private val continuation: CancellableContinuation<Boolean>,
) : RemoteConfigListener {

    override fun onConfigFetched(result: Boolean) {
        continuation.resume(result)
    }

}
