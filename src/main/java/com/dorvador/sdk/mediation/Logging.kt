/*
 * Logging settings: an enable flag, optional event and ad-type lists, an immediate-upload flag,
 * and a batch size that defaults to 50.
 */
package com.dorvador.sdk.mediation

data class Logging(
    val isLogEnabled: Boolean,
    val enabledAdEventTypes: List<String>?,
    val enabledAdTypes: Map<String, List<String>>? = null,
    val uploadImmediately: Boolean = false,
    val batchSize: Int = 50
)
