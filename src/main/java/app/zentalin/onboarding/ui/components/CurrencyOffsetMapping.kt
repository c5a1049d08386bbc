/*
 * Maps caret positions between raw currency text and its grouped display, treating each grouping
 * separator as a character that exists only in the display.
 */
package app.zentalin.onboarding.ui.components

import androidx.compose.ui.text.input.OffsetMapping

class CurrencyOffsetMapping(
    private val original: String,           // e.g. "1000.50"  (raw, no grouping)
    private val formatted: String,          // e.g. "1,000.50" (with grouping)
    private val groupingSeparator: Char
) : OffsetMapping {

    override fun originalToTransformed(offset: Int): Int {
        // offset = number of non-grouping chars before caret.
        var logicalSeen = 0
        // In "1,000.50", offset 1 skips the comma and returns 2, placing the caret after the comma
        // and before the first zero.
        for (i in formatted.indices) {
            if (formatted[i] != groupingSeparator) logicalSeen++
            if (logicalSeen > offset) return i
        }
        // An offset at or past the last logical character maps to the end of the display text.
        return formatted.length
    }

    override fun transformedToOriginal(offset: Int): Int {
        val before = formatted.take(offset)
        // Counting non-separator characters in the prefix reverses the walk: offset 2 in
        // "1,000.50" gives 1.
        return before.count { it != groupingSeparator }
    }
}
