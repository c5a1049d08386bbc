/*
 * Shows raw currency text with grouping separators inserted into the integer part and the decimal
 * part left as typed. filter formats the text and pairs it with a CurrencyOffsetMapping built from
 * the result, so caret positions stay aligned.
 */
package app.zentalin.onboarding.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class CurrencyVisualTransformation(
    private val decimalSeparator: Char,
    private val groupingSeparator: Char
) : VisualTransformation {

    private fun formatCurrency(input: String): String {
        if (input.isEmpty()) return ""

        // Input is expected to have at most one decimal separator, as filterCurrencyInput
        // produces, so only the first two parts are read.
        val parts = input.split(decimalSeparator)
        val integerPart = parts.getOrNull(0) ?: ""
        val decimalPart = parts.getOrNull(1) ?: ""

        // Reversing, chunking by three and reversing back groups from the right: "1234567" becomes
        // "1,234,567" when the separator is ','.
        val formatted = integerPart
            .reversed()
            .chunked(3)
            .joinToString(groupingSeparator.toString())
            .reversed()

        return when {
            // A separator anywhere in the input yields at least two parts, so a trailing one, as
            // in "12.", is kept by this branch.
            parts.size > 1 -> formatted + decimalSeparator + decimalPart
            input.endsWith(decimalSeparator) -> formatted + decimalSeparator
            else -> formatted
        }
    }

    override fun filter(text: AnnotatedString): TransformedText {
        val originalText = text.text
        val formatted = formatCurrency(originalText)

        return TransformedText(
            text = AnnotatedString(formatted),
            offsetMapping = CurrencyOffsetMapping(
                original = originalText,
                formatted = formatted,
                groupingSeparator = groupingSeparator
            )
        )
    }
}
