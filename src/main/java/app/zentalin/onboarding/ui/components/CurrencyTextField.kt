/*
 * Supplies the two inputs a currency field needs: a filter and a remembered formatter. The filter
 * reduces typed text to digits with at most one decimal separator. The formatter takes its
 * separators and decimal count from the default locale's currency format. The filtered string is
 * the raw value that CurrencyVisualTransformation later groups for display.
 */
package app.zentalin.onboarding.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import java.text.DecimalFormat
import java.text.NumberFormat

fun filterCurrencyInput(
    newValue: String,
    decimalSeparator: Char,
    maxDecimals: Int
): String {

    var hasDecimal = false
    var decimals = 0
    val out = StringBuilder()

    // With '.' and 2 decimals, "12a.345.6" becomes "12.34": the letter, the extra digits and the
    // second separator are all dropped.
    for (ch in newValue) {
        when {
            ch.isDigit() -> {
                if (!hasDecimal) {
                    out.append(ch)
                } else if (decimals < maxDecimals) {
                    out.append(ch)
                    decimals++
                }
            }

            // A later separator matches no branch of the when, so it is discarded.
            ch == decimalSeparator && !hasDecimal -> {
                out.append(ch)
                hasDecimal = true
            }
        }
    }

    return out.toString()
}

@Composable
fun rememberCurrencyFormatter(): CurrencyFormatter {
    // remember has no keys, so the formatter is built once and reused on every recomposition.
    return remember {
        val formatter =
            NumberFormat.getCurrencyInstance() as DecimalFormat

        // The filter settings and the transformation get the same separators, so input and display
        // use the same characters.
        CurrencyFormatter(
            decimalSeparator = formatter.decimalFormatSymbols.decimalSeparator,
            groupingSeparator = formatter.decimalFormatSymbols.groupingSeparator,
            maxDecimals = formatter.minimumFractionDigits,
            visualTransformation = CurrencyVisualTransformation(
                decimalSeparator = formatter.decimalFormatSymbols.decimalSeparator,
                groupingSeparator = formatter.decimalFormatSymbols.groupingSeparator,
            ),
        )
    }
}
