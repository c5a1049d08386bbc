/*
 * Display data for one purchasable product; the description, tag and offer token default to null.
 */
package app.zentalin.purchases.paywall.domain

data class PaywallProduct(
    val productId: String,
    val title: String,
    val subtitle: String,
    val ctaText: String,
    val description: String? = null,
    val tag: String? = null,
    val offerToken: String? = null
)
