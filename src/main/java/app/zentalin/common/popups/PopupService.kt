package app.zentalin.common.popups

import androidx.appcompat.app.AppCompatActivity
import app.zentalin.common.reviews.ui.InAppReview
import app.zentalin.common.utils.Preferences
import app.zentalin.onboarding.ui.showOnboarding
import app.zentalin.sharing.domain.AuthorizedUsersRepository
import app.zentalin.sharing.ui.tooltip.CalendarSharingTooltipSheet
import app.zentalin.templates.domain.TemplateRepository

/** Decides which popup to show for a [PopupOrigin] and shows it. */
class PopupService(
    private val prefs: Preferences,
    private val templateRepository: TemplateRepository,
    private val authorizedUsersRepository: AuthorizedUsersRepository
) {
    /**
     * Flags are persisted here before a result is returned, so each call changes state. Pass the
     * result to showPopup. Each call yields at most one popup.
     */
    suspend fun determineNextPopup(origin: PopupOrigin): PopupResult {
        when (origin) {
            PopupOrigin.AppOnCreate -> {
                // always skip if the user has the skip setting enabled
                if (prefs.skipToCalendar) return PopupResult.None

                // show onboarding on first app usage
                val hasTemplates = templateRepository.hasTemplates()
                // didShowIntro is set only when onboarding is returned. Users who already have
                // templates skip onboarding without the flag being set.
                if (!prefs.didShowIntro && !hasTemplates) {
                    prefs.didShowIntro = true
                    return PopupResult.Onboarding
                }
                // AppOnCreate always returns here, so it never reaches the rating check below.
                return PopupResult.None
            }

            PopupOrigin.AfterInteractedWithCalendar -> {
                // show sharing tooltip once app has been used at least 2 times,
                // but in different sessions and if calendar sharing has not been enabled
                if (!prefs.sharingTooltipShown
                    && prefs.usage >= 2
                    && prefs.lastPopupShownAtUsageDay != prefs.usage
                ) {
                    // This is set even when invites or authorized users exist, so the tooltip is
                    // then skipped for good.
                    prefs.sharingTooltipShown = true // ensure popup is only shown once ever
                    if (!authorizedUsersRepository.hasInvites()
                        && !authorizedUsersRepository.hasAuthorizedUsers()
                    ) {
                        prefs.trackPopupShown()
                        return PopupResult.SharingTooltip
                    }
                }
            }
        }

        // show review dialog if app has been used for at least 5 sessions
        // but only once and not more than one popup within the same app session.
        if (!prefs.twoMonthReviewRequested && prefs.usage >= 5
            && prefs.lastPopupShownAtUsageDay != prefs.usage
        ) {
            // Set before returning, so the review is requested at most once even if it never
            // displays.
            prefs.twoMonthReviewRequested = true
            prefs.trackPopupShown()
            return PopupResult.AppRating
        }

        return PopupResult.None
    }

    fun showPopup(popupResult: PopupResult, activity: AppCompatActivity) {
        when (popupResult) {
            PopupResult.Onboarding -> activity.showOnboarding()
            PopupResult.SharingTooltip -> {
                CalendarSharingTooltipSheet().show(
                    activity.supportFragmentManager,
                    CalendarSharingTooltipSheet::class.simpleName
                )
            }

            PopupResult.AppRating -> InAppReview.showGooglePlayReview(activity)
            PopupResult.None -> {}
        }
    }
}
