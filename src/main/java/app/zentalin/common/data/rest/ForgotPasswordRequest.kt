/*
 * Request body for requestPasswordReset, carrying only the username.
 */
package app.zentalin.common.data.rest

data class ForgotPasswordRequest(val username: String)
