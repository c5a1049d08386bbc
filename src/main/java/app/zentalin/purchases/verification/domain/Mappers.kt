/*
 * Maps a token check to a purchase outcome: Valid becomes Success and drops its linked account,
 * while Invalid becomes VerifyTokenFailed.
 */
package app.zentalin.purchases.verification.domain

fun VerifyPurchaseTokenResult.toPurchaseResult(): PurchaseResult {
    return when (this) {
        is VerifyPurchaseTokenResult.Valid -> PurchaseResult.Success
        VerifyPurchaseTokenResult.Invalid -> PurchaseResult.VerifyTokenFailed
    }
}
