/*
 * Exception with a fixed message, used when no purchase can be verified.
 */
package app.zentalin.purchases.verification.data

class NoValidPurchasesError : Exception("No valid Purchases")
