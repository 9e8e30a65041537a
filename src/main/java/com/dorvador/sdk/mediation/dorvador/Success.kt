/*
 * Successful Result wrapping a non-null value of type R.
 */
package com.dorvador.sdk.mediation.dorvador

internal class Success<R : Any>(val data: R) : Result<R>()
