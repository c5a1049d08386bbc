/*
 * Carries one purchase's token, order ID, state, acknowledgement flag and product IDs.
 */
package app.zentalin.purchase.paywall.domain

data class PaywallPurchase(
    val purchaseToken: String,
    val orderId: String?,
    val purchaseState: Int,
    val isAcknowledged: Boolean,
    val products: List<String>,
)
