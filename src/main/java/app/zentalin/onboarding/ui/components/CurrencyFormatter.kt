/*
 * Holds the separators, decimal limit and display transformation shared by a currency input field.
 */
package app.zentalin.onboarding.ui.components

import androidx.compose.ui.text.input.VisualTransformation

data class CurrencyFormatter(
    val decimalSeparator: Char,
    val groupingSeparator: Char,
    val maxDecimals: Int,
    val visualTransformation: VisualTransformation,
)
