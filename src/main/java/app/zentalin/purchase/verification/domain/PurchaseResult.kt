/*
 * Purchase outcomes; the token mapper only yields Success or VerifyTokenFailed, never Pending.
 */
package app.zentalin.purchase.verification.domain

public enum class PurchaseResult {
    Success,
    VerifyTokenFailed,
    Pending
}
