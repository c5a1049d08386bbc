/*
 * Lists the error states the paywall can show, with NONE meaning no error.
 */
package app.zentalin.purchases.paywall.ui

enum class PaywallError {
    NONE,
    PRODUCTS_ERROR,
    PURCHASE_ERROR,
    PURCHASE_PENDING
}
