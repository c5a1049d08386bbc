/*
 * Gson maps the lowercase JSON strings onto the two verification outcomes.
 */
package app.zentalin.purchase.verification.data

import com.google.gson.annotations.SerializedName

enum class TokenValidationResponse {
    @SerializedName("valid")
    Valid,

    @SerializedName("invalid")
    Invalid,
}
