/*
 * Declares TargetingHelper as a class with no members or constructor parameters.
 */
package com.dorvador.sdk.mediation.gam.targeting

class TargetingHelper
