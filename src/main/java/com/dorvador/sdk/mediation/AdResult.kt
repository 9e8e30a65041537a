package com.dorvador.sdk.mediation

/**
 * Load outcome: an [AdSuccess] carrying the loaded R, or an [AdFailure] carrying no data.
 */
sealed class AdResult<out R>
