/*
 * Maps Play Billing purchases onto the paywall domain model.
 */
package app.zentalin.purchase.paywall.ui

import app.zentalin.purchase.paywall.domain.PaywallPurchase

import com.android.billingclient.api.Purchase

/**
 * Copies the token, order id, state, acknowledgement flag and product ids one to one, with no
 * conversion.
 */
fun Purchase.toDomain(): PaywallPurchase {
    return PaywallPurchase(
        purchaseToken = purchaseToken,
        orderId = orderId,
        purchaseState = purchaseState,
        isAcknowledged = isAcknowledged,
        products = products,
    )
}
