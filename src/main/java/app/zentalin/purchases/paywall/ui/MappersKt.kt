/*
 * Converts a Play Billing Purchase into the paywall domain PaywallPurchase, copying token, order
 * id, state, acknowledgement flag and product list one-for-one.
 */
@file:JvmName("MappersKt")

package app.zentalin.purchases.paywall.ui

import app.zentalin.purchases.paywall.domain.PaywallPurchase
import com.android.billingclient.api.Purchase

fun Purchase.toDomain() = PaywallPurchase(
    purchaseToken = purchaseToken,
    orderId = orderId,
    purchaseState = purchaseState,
    isAcknowledged = isAcknowledged,
    products = products
)
