/*
 * Screens reachable by deeplink, matched either by a URI's last segment or by an intent action; a
 * null pushAction can never match an action.
 */
package app.zentalin.main

enum class DeeplinkScreen(
    val pushAction: String?,
    val screenName: String,
) {
    InvitesList(
        pushAction = "ACTION_OPEN_INVITES",
        screenName = "invites",
    ),
    Search(
        pushAction = null,
        screenName = "search",
    ),
    ;

    companion object {
        fun getScreen(screenName: String): DeeplinkScreen? = entries.firstOrNull { it.screenName == screenName }

        fun getFromAction(action: String): DeeplinkScreen? = entries.firstOrNull { it.pushAction == action }
    }
}
