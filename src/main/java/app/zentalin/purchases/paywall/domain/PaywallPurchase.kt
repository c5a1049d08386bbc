/*
 * Purchase record with its token, optional order id, state, acknowledgement flag and the products
 * it covers.
 */
package app.zentalin.purchases.paywall.domain

data class PaywallPurchase(
    val purchaseToken : String,
    val orderId: String?,
    val purchaseState : Int,
    val isAcknowledged : Boolean,
    val products : List<PaywallProduct>
)
