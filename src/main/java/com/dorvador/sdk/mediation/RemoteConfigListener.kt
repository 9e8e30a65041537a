package com.dorvador.sdk.mediation

/**
 * Interface that has to be implemented by [DorvadorSDK] to get the callback after the [fetch]
 */
interface RemoteConfigListener {
  /**
   * Result tells whether setup can go on without waiting for the fetch.
   */
  fun onConfigFetched(result: Boolean)
}
