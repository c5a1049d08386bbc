/*
 * Closed set of DeeplinkHandler outcomes, which DeeplinkActivity switches on exhaustively to pick
 * a notification message.
 */
package app.zentalin.main

sealed class DeeplinkResult {
    object EmailVerified : DeeplinkResult() {
        override fun toString() = "EmailVerified"
    }

    data class AcceptInvite(
        val token: String,
    ) : DeeplinkResult()

    data class OpenScreen(
        val screen: DeeplinkScreen,
    ) : DeeplinkResult()

    data class Invalid(
        val reason: String,
    ) : DeeplinkResult()
}
