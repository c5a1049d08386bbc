/*
 * Converts between second counts and duration strings that begin with 'P'. Formatting emits
 * seconds only, while parsing reads an optional sign, the 'P', then digit runs each closed by a
 * designator letter, and sums the parts into milliseconds.
 */
package app.zentalin.common.utils

abstract class DurationRFC2445 {

    companion object {
        /**
         * Uses only the seconds designator, so 90 gives "P90S" rather than a minutes form.
         */
        fun formatSeconds(seconds: Int): String {
            return "P${seconds}S"
        }

        /**
         * Parses a duration such as "P1W" or "-P2DT3H4M5S" into milliseconds.
         * 'M' is always read as minutes; a repeated designator replaces the earlier value.
         */
        fun parseDurationToMilliseconds(str: String): Long {
            val durationLen: Int = str.length
            if (durationLen < 1) return 0
            var negative = false
            var i = 0
            var c: Char = str[i]
            if (c == '-') {
                negative = true
                ++i
            } else if (c == '+') {
                ++i
            }
            if (durationLen < i) return 0
            c = str[i++]
            // A missing 'P' after the optional sign throws, naming the index where it was
            // expected.
            if (c != 'P') {
                throw RuntimeException("Duration.parse(str='$str') expected 'P' at index=${i - 1}")
            }
            var digs = 0
            var weeks = 0
            var days = 0
            var hours = 0
            var minutes = 0
            var seconds = 0
            while (i < durationLen) {
                c = str[i]
                when (c.toInt()) {
                    in 48..57 -> { // '0' <= c && c <= '9'
                        // Digits build a number until the next designator takes it and resets the
                        // count; digits left at the end with no designator are dropped.
                        digs = 10 * digs + (c.toInt() - 48) // '0' == 48
                    }
                    84 -> { // 'T'
                        // time separator, digits are kept
                    }
                    87 -> { // 'W'
                        weeks = digs
                        digs = 0
                    }
                    68 -> { // 'D'
                        days = digs
                        digs = 0
                    }
                    72 -> { // 'H'
                        hours = digs
                        digs = 0
                    }
                    77 -> { // 'M'
                        minutes = digs
                        digs = 0
                    }
                    83 -> { // 'S'
                        // auch im Datum möglich (ungewöhnlich)
                        seconds = digs
                        digs = 0
                    }
                    else -> {
                        // Lowercase designators and any other character also throw, reporting the
                        // index.
                        throw RuntimeException("Duration.parse(str='$str') unexpected char '$c' at index=$i")
                    }
                }
                ++i
            }
            val sign = if (negative) -1 else 1
            // Example: "-P2DT3H4M5S" sums 172800 + 10800 + 240 + 5 = 183845 seconds, giving
            // -183845000.
            return (sign * 1000).toLong() * (weeks * 604800 + days * 86400 + hours * 3600 + minutes * 60 + seconds)
        }
    }

}
