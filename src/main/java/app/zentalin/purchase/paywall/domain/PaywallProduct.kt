/*
 * Describes one purchasable paywall option: display texts plus optional description, tag and offer
 * token.
 */
package app.zentalin.purchase.paywall.domain

data class PaywallProduct(
    val productId: String,
    val title: String,
    val subtitle: String,
    val ctaText: String,
    val description: String? = null,
    val tag: String? = null,
    val offerToken: String? = null,
)
