/*
 * Gson maps the server's valid and invalid strings to these verdicts.
 */
package app.zentalin.purchases.verification.data

import com.google.gson.annotations.SerializedName

enum class TokenValidationResponse {

    @SerializedName("valid")
    Valid,

    @SerializedName("invalid")
    Invalid
}
