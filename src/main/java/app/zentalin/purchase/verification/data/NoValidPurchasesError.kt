/*
 * Failure used when a chosen purchase has no product id.
 */
package app.zentalin.purchase.verification.data

class NoValidPurchasesError : Exception("No valid Purchases")
