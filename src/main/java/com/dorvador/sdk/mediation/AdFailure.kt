/*
 * Failure branch of AdResult, typed Nothing, so it carries only the AdError.
 */
package com.dorvador.sdk.mediation

class AdFailure(val error: AdError) : AdResult<Nothing>()
