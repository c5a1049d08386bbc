/*
 * Maps a verification response to the domain result; only a valid response carries the linked
 * account along.
 */
package app.zentalin.purchase.verification.data

import app.zentalin.purchase.verification.domain.VerifyPurchaseTokenResult

fun VerifyPurchaseTokenResponse.toDomain(): VerifyPurchaseTokenResult {
    return when (result) {
        TokenValidationResponse.Invalid -> VerifyPurchaseTokenResult.Invalid
        TokenValidationResponse.Valid -> VerifyPurchaseTokenResult.Valid(linkedAccount)
    }
}
