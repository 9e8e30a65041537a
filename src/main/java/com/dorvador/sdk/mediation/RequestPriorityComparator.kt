/*
 * Sorts request configurations by ascending priority, so smaller priority values come first.
 */
package com.dorvador.sdk.mediation

class RequestPriorityComparator<T> : Comparator<RequestConfiguration> {
    override fun compare(a: RequestConfiguration, b: RequestConfiguration): Int =
        compareValues(a.priority, b.priority)
}
