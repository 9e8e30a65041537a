/*
 * Holds an ad width and height with an optional id. equals and hashCode cover all three, so sizes
 * with the same dimensions but different ids are not equal.
 */
package com.dorvador.sdk.mediation

data class MediationAdSize(val width: Int, val height:Int, val id:String? = null) {
    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediationAdSize) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (id != other.id) return false
        return true
    }
}
