package com.dorvador.sdk.mediation

import android.content.Context

/** Interface for Remote Configuration Provider */
interface RemoteConfiguration {

  /**
   * [initConfig] implementation should define any configuration necessary for the specific
   * RemoteConfiguration provider. Implementers should call the [onConfigFetched] provided by
   * [RemoteConfigListener] with a boolean flag to indicate whether the remote config can be
   * initiated without waiting for the Firebase Remote Config Fetch.
   */
  fun initConfig(context: Context, callback: RemoteConfigListener)

  /**
   * [fetch] implementation should fetch any remote configuration that will be defined with specific
   * keys
   */
  fun fetch(context: Context, callback: RemoteConfigListener)

  /** [getString] implementation should fetch value for the specified [key] */
  fun getString(key: String): String?
}
