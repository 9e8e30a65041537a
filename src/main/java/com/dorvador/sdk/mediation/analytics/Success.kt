/*
 * A single stateless upload outcome that carries no data.
 */
package com.dorvador.sdk.mediation.analytics

object Success : EventUploadResult()
