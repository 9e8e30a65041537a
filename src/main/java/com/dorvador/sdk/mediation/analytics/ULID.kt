/*
 * Builds sortable 26-character IDs: generate reads the clock, fills 10 bytes from one shared
 * SecureRandom, then joins the time encoding and the random encoding, each using 5 bits per
 * symbol.
 */
package com.dorvador.sdk.mediation.analytics

import java.security.SecureRandom

/**
 * ULID generator.
 * Формат: 10 символов закодированной временной метки + 16 символов случайной части.
 * Итоговый формат — 26 символов.
 */
object ULID {
    private const val ENCODING_CHARS = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
    private const val SHIFT = 5
    private const val MASK = (1L shl SHIFT) - 1  // 0b11111 -> 31

    private val secureRandom: SecureRandom = SecureRandom()

    fun generate(): String {
        val timestamp: Long = System.currentTimeMillis()
        val randomPart = ByteArray(10).apply { secureRandom.nextBytes(this) }

        val timestampPart: String = encodeTime(timeStamp = timestamp)
        val randomPartStr: String = encodeRandom(randomPart = randomPart)

        return timestampPart + randomPartStr
    }

    private fun encodeTime(timeStamp: Long): String = buildString {
        var timeStamp = timeStamp

        // Takes the lowest 50 bits, low end first, inserting at the front so the most significant
        // symbol leads; 33 gives "0000000011".
        for (i in 9 downTo 0) {
            val index: Int = (timeStamp and MASK).toInt()
            this.insert(0, ENCODING_CHARS[index])
            timeStamp = timeStamp ushr SHIFT
        }
    }

    private fun encodeRandom(randomPart: ByteArray): String = buildString {
        // Each 5-byte group is 40 bits, exactly 8 symbols, so 10 bytes give 16; getOrNull
        // zero-pads a short group.
        for (i in randomPart.indices step 5) {
            var value = 0L
            for (j in 0 until 5) {
                // Masking with 0xFF drops the sign extension of negative bytes before packing them
                // big-endian.
                value = value or (((randomPart.getOrNull(i + j)?.toLong() ?: 0L) and 0xFFL) shl ((4 - j) * 8))
            }

            for (k in 0 until 8) {
                // Shifts of 35 down to 0 read the 40 bits from top to bottom.
                val index: Int = ((value ushr (35 - k * SHIFT)) and MASK).toInt()
                this.append(ENCODING_CHARS[index])
            }
        }
    }
}
