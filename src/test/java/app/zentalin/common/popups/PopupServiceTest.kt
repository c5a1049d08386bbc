/*
 * Calls the popup service's determineNextPopup after setting preferences by hand or creating data
 * through the app module's repositories, and checks which PopupResult each PopupOrigin gets. The
 * service reads and also writes these preferences: a returned onboarding sets didShowIntro, and a
 * dropped tooltip sets sharingTooltipShown. So within each test the calls run in a fixed order,
 * and later answers depend on earlier ones.
 */
package app.zentalin.common.popups

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.main.di.appModuleInstance
import app.zentalin.sharing.domain.CalendarSharingPermission
import app.zentalin.sharing.domain.models.Invite
import app.zentalin.templates.domain.Template
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which popup comes when: onboarding once on a first start, the sharing tooltip from the second day, the rating from the fifth; at most one a day. */
@RunWith(RobolectricTestRunner::class)
class PopupServiceTest {

    private val prefs = appModuleInstance.preferences
    private val popups = appModuleInstance.popupService

    /**
     * Runs the suspending call on the test thread, so each answer is back before the next
     * preference change.
     */
    private fun next(origin: PopupOrigin) = runBlocking { popups.determineNextPopup(origin) }

    @Test
    fun onboardingOnlyOnTheFirstStartOfAnEmptyApp() {
        assertEquals(PopupResult.Onboarding, next(PopupOrigin.AppOnCreate))
        assertTrue(prefs.didShowIntro)
        assertEquals(PopupResult.None, next(PopupOrigin.AppOnCreate))

        // a user who already has shifts (an older install) gets no onboarding
        prefs.didShowIntro = false
        runBlocking {
            val calendars = appModuleInstance.calendarModule.calendarRepository
            calendars.createDefaultCalendars()
            appModuleInstance.templateModule.templateRepository.createTemplate(Template(0, false, emptyList(), null, "E", "ff8800", "Early",
                6 * 3600.0, 14 * 3600.0, false, emptyList(), "t-1", null, false, 0.0, 0.0, false, ownerUserId = null,
                calendar = calendars.getCalendar(Calendar.DefaultJobCalendarId)!!))
        }
        assertEquals(PopupResult.None, next(PopupOrigin.AppOnCreate))
        assertFalse(prefs.didShowIntro)

        // a link that skips to the calendar skips every start popup
        prefs.skipToCalendar = true
        runBlocking { appModuleInstance.templateModule.templateRepository.deleteTemplate(appModuleInstance.templateModule.templateRepository.findAllTemplates().single()) }
        assertEquals(PopupResult.None, next(PopupOrigin.AppOnCreate))
    }

    @Test
    fun tooltipFromTheSecondDayThenRatingOneADay() {
        // usage is set by hand. At 1 nothing comes, at 2 the tooltip comes, and a second call at 2
        // gets None.
        prefs.usage = 1
        assertEquals(PopupResult.None, next(PopupOrigin.AfterInteractedWithCalendar))
        prefs.usage = 2
        assertEquals(PopupResult.SharingTooltip, next(PopupOrigin.AfterInteractedWithCalendar))
        assertEquals(PopupResult.None, next(PopupOrigin.AfterInteractedWithCalendar))
        prefs.usage = 5
        // At 5 the rating comes; at 6 nothing follows it.
        assertEquals(PopupResult.AppRating, next(PopupOrigin.AfterInteractedWithCalendar))
        prefs.usage = 6
        assertEquals(PopupResult.None, next(PopupOrigin.AfterInteractedWithCalendar))
        // the rating never comes at app start
        prefs.twoMonthReviewRequested = false
        prefs.didShowIntro = true
        prefs.usage = 7
        assertEquals(PopupResult.None, next(PopupOrigin.AppOnCreate))
    }

    @Test
    fun tooltipIsDroppedForGoodWhenTheUserAlreadyShares() {
        runBlocking {
            // One active invite means the user already shares.
            appModuleInstance.sharingModule.authorizedUsersRepository.updateActiveInvites(listOf(Invite("tok1", "https://invites.example/i/tok1",
                "https://invites.example/dl", Date(), emptyList(), listOf(CalendarSharingPermission.NOTES), listOf(Calendar.DefaultJobCalendarId))))
        }
        prefs.usage = 2
        assertEquals(PopupResult.None, next(PopupOrigin.AfterInteractedWithCalendar))
        // The tooltip is marked as shown without being returned, so removing the invite below does
        // not bring it back at usage 3.
        assertTrue(prefs.sharingTooltipShown)
        runBlocking { appModuleInstance.sharingModule.authorizedUsersRepository.updateActiveInvites(emptyList()) }
        prefs.usage = 3
        assertEquals(PopupResult.None, next(PopupOrigin.AfterInteractedWithCalendar))
    }
}
