package com.dorvador.sdk.mediation

/**
 * R is restricted to non-null types, so a success always carries real data. A success with
 * shouldConsider false is cached but not dispatched as the first result of a tier.
 */
class AdSuccess<R: Any>(val data: R, val shouldConsider: Boolean = true): AdResult<R>()
