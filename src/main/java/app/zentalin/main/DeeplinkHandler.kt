/*
 * Turns an incoming Intent into a DeeplinkResult by checking, in order, a shortcut action, the
 * presence of URI data, an email-verification suffix and then a path prefix from Deeplink.
 * Matching works on the whole URI string, not only its path. The invite token or screen name is
 * whatever follows the last slash. Failures come back as Invalid with a reason instead of an
 * exception.
 */
package app.zentalin.main

import android.content.Intent
import android.net.Uri

class DeeplinkHandler {
    fun processDeeplink(intent: Intent): DeeplinkResult {
        // Handle intent actions first (app shortcuts, etc.)
        intent.action?.let { action ->
            DeeplinkScreen.getFromAction(action)?.let { screen ->
                return DeeplinkResult.OpenScreen(screen)
            }
        }

        // Check for URI data
        val uri = intent.data ?: return DeeplinkResult.Invalid("No URI data")

        // Check if this is an email verification link
        if (isEmailVerifiedLink(uri)) {
            return DeeplinkResult.EmailVerified
        }

        // Handle path-based deeplinks
        return processPathBasedDeeplink(uri)
    }

    /**
     * For example, ".../email_verified" matches, while a trailing slash or query string after it
     * does not.
     */
    private fun isEmailVerifiedLink(uri: Uri): Boolean = uri.toString().endsWith("email_verified")

    private fun processPathBasedDeeplink(uri: Uri): DeeplinkResult {
        val path = uri.toString()

        // Exhaustive over null plus both enum entries, so adding a Deeplink entry forces a new
        // branch here.
        return when (val deeplink = Deeplink.getDeeplink(path)) {
            null -> DeeplinkResult.Invalid("No matching deeplink for path: $path")
            Deeplink.AcceptInvite -> handleInviteDeeplink(path)
            Deeplink.OpenScreen -> handleScreenDeeplink(path)
        }
    }

    private fun handleInviteDeeplink(path: String): DeeplinkResult {
        val token = extractInviteToken(path)

        // For example, ".../i/abc123" gives token "abc123", while ".../i/" gives "" and so
        // Invalid.
        return if (token.isNotBlank()) {
            DeeplinkResult.AcceptInvite(token)
        } else {
            DeeplinkResult.Invalid("Invalid invite token in path: $path")
        }
    }

    private fun handleScreenDeeplink(path: String): DeeplinkResult {
        // For example, ".../open/search" gives "search"; a trailing slash gives an empty name,
        // which matches no screen.
        val screenName = path.substringAfterLast("/")

        return DeeplinkScreen.getScreen(screenName)?.let { screen ->
            DeeplinkResult.OpenScreen(screen)
        } ?: DeeplinkResult.Invalid("Unknown screen: $screenName")
    }

    private fun extractInviteToken(path: String): String = path.substringAfterLast("/")
}
