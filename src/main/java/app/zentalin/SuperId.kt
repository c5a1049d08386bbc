/*
 * Builds compact identifiers by writing a UUID's 128-bit value in base 62 with the DIGITS
 * alphabet, most significant digit first. uuidBase62 draws a random UUID, and the UUID overload
 * passes its canonical string to the string overload, which does the conversion. A string without
 * a hyphen is returned unchanged. The output is not padded, so its length varies with the value.
 */
package app.zentalin

import java.math.BigInteger
import java.util.UUID
import java.util.function.BiFunction

abstract class SuperId {
    companion object {
        val DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        private val BASE_INT = DIGITS.length
        private val BASE: BigInteger = BigInteger.valueOf(BASE_INT.toLong())

        // digit value of the i-th character counted from the end of the string
        private val charAt = BiFunction { string: String, i: Int ->
            DIGITS.indexOf(string[string.length - i - 1])
        }

        fun uuidBase62(): String {
            val uuidBase62 = UUID.randomUUID()
            return uuidToBase62(uuidBase62)
        }

        fun uuidToBase62(uuid: UUID): String {
            return uuidToBase62(uuid.toString())
        }

        fun uuidToBase62(uuidString: String) : String {

            // build base62 uuid string
            val str = StringBuilder(uuidString)
            if (str.toString().contains("-")) {
                val uuidHex = str.toString().replace("-", "")
                val uuidInt = BigInteger(uuidHex, 16)
                var uuidBase62 = uuidInt
                var result = StringBuilder()
                // The remainders come out least significant first, so the result is reversed
                // afterwards; for example, hex 3e (62) gives digits "0" then "1", which reverse to
                // "10".
                do {
                    val root = uuidBase62.divideAndRemainder(BASE)
                    uuidBase62 = root[0]
                    result = result.append(SuperId.DIGITS[root[1].toInt()])
                } while (uuidBase62.compareTo(BigInteger.ZERO) > 0)
                val value = result.reverse().toString()
                return value
            }

            return str.toString()
        }
    }
}
