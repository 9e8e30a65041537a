/*
 * Sealed outcome type, covariant in R; Success and Failure extend it.
 */
package com.dorvador.sdk.mediation.dorvador

internal sealed class Result<out R>
