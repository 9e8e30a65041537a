package com.dorvador.sdk.mediation

/**
 * R is restricted to non-null types, so a success always carries real data.
 */
class AdSuccess<R: Any>(val data: R): AdResult<R>()
