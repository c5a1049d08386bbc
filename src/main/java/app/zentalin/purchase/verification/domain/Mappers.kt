/*
 * Maps a token check to a purchase outcome: Valid becomes Success and Invalid becomes
 * VerifyTokenFailed, dropping any linked account.
 */
package app.zentalin.purchase.verification.domain

internal fun VerifyPurchaseTokenResult.toPurchaseResult() = when (this) {
    is VerifyPurchaseTokenResult.Valid -> PurchaseResult.Success
    VerifyPurchaseTokenResult.Invalid -> PurchaseResult.VerifyTokenFailed
}
