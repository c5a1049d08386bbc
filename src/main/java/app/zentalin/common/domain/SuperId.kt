package app.zentalin.common.domain

import java.math.BigInteger
import java.util.UUID
import java.util.function.BiFunction

/**
 * A globally unique identifier, that is compact and can be used in urls.
 *
 * Details: Java's UUID is like "123e4567-e89b-12d3-a456-426614174000", while our SuperId is way shorter like
 * "3qg5BN3CzgvItexfkHwpuI".
 *
 * This class can be used to shorten the version 4 UUID. It converts the UUID to base62.
 */
abstract class SuperId {

  companion object {

    /**
     * Each character's position is its digit value, so reordering this string changes every id
     * produced.
     */
    val DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
    private val BASE_INT = DIGITS.length
    private val BASE = BigInteger.valueOf(BASE_INT.toLong())

    private val charAt = BiFunction { s: String, i: Int -> DIGITS.indexOf(s[s.length - i - 1]) }

    fun uuidBase62(): String {
      val uuid = UUID.randomUUID()
      return uuidToBase62(uuid)
    }

    fun uuidToBase62(uuid: UUID): String {
      val uuidString = uuid.toString()
      return uuidToBase62(uuidString)
    }

    /** Example: 3qg5BN3CzgvItexfkHwpuI */
    fun uuidToBase62(uuidString: String): String {
      var uuidString = uuidString
      // Input without hyphens is returned unchanged, so an id that is already base62 passes
      // through.
      if (uuidString.contains("-")) {
        uuidString = uuidString.replace("-", "")
        // The 32 hex digits form a 128-bit number. Since 62^22 exceeds 2^128, the result has at
        // most 22 characters, with no padding when the value is small.
        var uuidInteger = BigInteger(uuidString, 16)
        var usid = StringBuilder()
        do {
          val divideAndRemainder = uuidInteger.divideAndRemainder(BASE)
          uuidInteger = divideAndRemainder[0]
          val remainder = divideAndRemainder[1]
          // Digits come out least significant first, hence the reverse below.
          usid = usid.append(DIGITS[remainder.toInt()])
        } while (uuidInteger > BigInteger.ZERO)
        return usid.reverse().toString()
      }
      return uuidString
    }
  }
}
