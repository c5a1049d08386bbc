/*
 * One feature entry pairing an integer icon value with a title and text.
 */
package app.zentalin.purchases.paywall.domain

data class ProFeature(
    val icon: Int,
    val title: String,
    val text: String
)
