/*
 * Feeds DeeplinkHandler single intents and compares the results it returns. The first test covers
 * each known link shape and the push action. The second covers the inputs that must come back as
 * Invalid.
 */
package app.zentalin.main

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How DeeplinkActivity reads its intents: shortcut/push action first, then email-verified links, then /i/ and /open/ paths. */
@RunWith(RobolectricTestRunner::class)
class DeeplinkHandlerTest {

    private val handler = DeeplinkHandler()

    /**
     * Wraps a uri string in a plain ACTION_VIEW intent, the way a browser or mail app would
     * deliver it.
     */
    private fun link(uri: String) = handler.processDeeplink(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))

    @Test
    fun linksAndActionsMapToTheirResults() {
        // The segment after /i/ becomes the invite code unchanged, keeping its case: "x7Kq".
        assertEquals(DeeplinkResult.AcceptInvite("x7Kq"), link("https://invites.example/i/x7Kq"))
        assertEquals(DeeplinkResult.OpenScreen(DeeplinkScreen.InvitesList), link("https://invites.example/open/invites"))
        assertEquals(DeeplinkResult.OpenScreen(DeeplinkScreen.Search), link("https://invites.example/open/search"))
        assertEquals(DeeplinkResult.EmailVerified, link("https://invites.example/account/email_verified"))
        // the push notification's action wins even without a link
        assertEquals(DeeplinkResult.OpenScreen(DeeplinkScreen.InvitesList), handler.processDeeplink(Intent("ACTION_OPEN_INVITES")))
    }

    @Test
    fun brokenLinksAreInvalid() {
        // An /i/ link with nothing after the slash has no code, so it is Invalid and never an
        // AcceptInvite with an empty code.
        assertTrue(link("https://invites.example/i/") is DeeplinkResult.Invalid)
        assertTrue(link("https://invites.example/open/settings") is DeeplinkResult.Invalid)
        // A known screen followed by a query string is still Invalid, so screen matching does not
        // ignore a query.
        assertTrue(link("https://invites.example/open/search?q=1") is DeeplinkResult.Invalid)
        assertTrue(link("https://invites.example/dl") is DeeplinkResult.Invalid)
        // A VIEW intent with no data and no special action has nothing to read.
        assertTrue(handler.processDeeplink(Intent(Intent.ACTION_VIEW)) is DeeplinkResult.Invalid)
    }
}
