/*
 * Holds loaded ads per key in lists kept best first, behind one lock. Every public method is
 * synchronized and starts from live, which prunes and sorts the key's list. The getters take the
 * first fitting entry and remove it, and put refuses any entry seen before, compared by identity.
 */
package com.dorvador.sdk.mediation

/**
 * Process-wide ad cache, keyed by placement id. An entry lives for its ad's ttl (in ms) from
 * requestTimeInMs; expired entries are dropped on every access. Getting an entry removes it, so a
 * loaded ad is handed out once. The best entry comes first: lowest tier priority, then lowest
 * adapter priority, then highest eCPM.
 */
internal object AdsCache : Cache {

    private val entries = mutableMapOf<String, MutableList<CacheEntry>>()

    /**
     * Entries already handed out; a tier that caches all its results after a dispatch does not put
     * them back.
     */
    private val handedOut = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<CacheEntry, Boolean>())

    /**
     * For example, entries (tier 1, adapter 2, eCPM 3.0), (1, 2, 5.0) and (0, 9, 1.0) sort as the
     * third, then the second, then the first; a null eCPM counts as 0.0.
     */
    private val order = compareBy<CacheEntry>({ it.adTypePriority }, { it.sdkPriority }, { -(it.ad.eCPM ?: 0.0) })

    /**
     * The live entries of the key, best first, after the expired ones are dropped.
     */
    private fun live(key: String): MutableList<CacheEntry> {
        val now = System.currentTimeMillis()
        // getOrPut stores an empty list for any key asked about, even by exists.
        val list = entries.getOrPut(key) { mutableListOf() }
        // With ttl 30000 and request time 1000, the entry stays at now 31000 and is dropped at
        // 31001.
        list.removeAll { now - it.requestTimeInMs > it.ad.ttl }
        list.sortWith(order)
        return list
    }

    /**
     * An empty range takes any entry; otherwise the entry's eCPM must lie in "low-high".
     */
    private fun inRange(entry: CacheEntry, bidPriceRange: String): Boolean {
        if (bidPriceRange.isEmpty()) return true
        // A range string that can't be parsed matches no entry.
        val range = parsePriceRange(bidPriceRange) ?: return false
        return (entry.ad.eCPM ?: 0.0) in range
    }

    @Synchronized
    override fun exists(key: String): Boolean = live(key).isNotEmpty()

    @Synchronized
    override fun getOrNull(key: String, bidPriceRange: String): CacheEntry? {
        val list = live(key)
        val entry = list.firstOrNull { inRange(it, bidPriceRange) } ?: return null
        list.remove(entry)
        handedOut.add(entry)
        return entry
    }

    @Synchronized
    override fun getAdOrNullForAdUnitId(adUnitId: String, placement: String): CacheEntry? {
        val list = live(placement)
        // Picks by ad unit id alone and ignores price.
        val entry = list.firstOrNull { it.adUnitId == adUnitId } ?: return null
        list.remove(entry)
        return entry
    }

    @Synchronized
    override fun getOrNullAdFromHeaderBidding(key: String, bidPriceRange: String): CacheEntry? {
        val list = live(key)
        val entry = list.firstOrNull { it.fromHeaderBiddingSdk && inRange(it, bidPriceRange) } ?: return null
        list.remove(entry)
        handedOut.add(entry)
        return entry
    }

    /**
     * False when this entry is already cached or was handed out.
     */
    @Synchronized
    override fun put(key: String, adData: CacheEntry): Boolean {
        val list = live(key)
        // The check is by identity, so a different object with equal fields still goes in.
        if (list.any { it === adData } || adData in handedOut) return false
        list.add(adData)
        list.sortWith(order)
        return true
    }

    @Synchronized
    override fun doesAdExistForSdk(key: String, sdk: SDK, adUnitId: String, adType: AdType): Boolean =
        live(key).any { it.ad.sdk == sdk && it.adUnitId == adUnitId && it.ad.adType == adType }
}
