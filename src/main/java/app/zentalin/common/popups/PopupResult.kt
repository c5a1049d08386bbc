/*
 * Lists the popup outcomes, each with a private string id; None has null.
 */
package app.zentalin.common.popups

/** Result of [PopupService.determineNextPopup]. */
enum class PopupResult(private val id: String?) {
    None(null),
    Onboarding("onboarding"),
    SharingTooltip("sharing_tooltip"),
    AppRating("app_rating")
}
