package app.zentalin.purchase.paywall.ui

/**
 * NONE is the default in PaywallInputs and means there is no error to show.
 */
enum class PaywallError {
    NONE,
    PRODUCTS_ERROR, // error loading products from Play Store
    PURCHASE_ERROR, // error purchasing product from Play Store
    PURCHASE_PENDING, // purchase made but payment pending
    ;
}
