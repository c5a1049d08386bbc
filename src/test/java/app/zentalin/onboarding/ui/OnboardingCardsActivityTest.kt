package app.zentalin.onboarding.ui

import android.app.Activity
import app.zentalin.R
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.ReportType
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The onboarding questionnaire from the first card to the last: a custom profession, the overtime report (which
 * asks for weekly hours), a referrer, calendar style and colours; the paywall comes before "all set", and the
 * answers are stored when the user finishes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingCardsActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Answers the shown card by tapping [choice] (if any), then taps Continue. */
    private fun answer(activity: Activity, question: String, choice: String? = null) {
        Screens.settle(1500)
        Screens.waitUntil { question in Screens.texts(activity) }
        if (choice != null) assertTrue(choice, Screens.tap(activity, choice))
        assertTrue(Screens.tap(activity, context.getString(R.string.Continue)))
    }

    @Test
    fun cardsStepThroughToTheEndAndStoreTheAnswers() {
        Screens.noAnimations()
        val cards = Robolectric.buildActivity(OnboardingCardsActivity::class.java).setup().get()
        answer(cards, context.getString(R.string.onboarding_intro_text))
        answer(cards, context.getString(R.string.onboarding_profession_text), context.getString(R.string.onboarding_other))
        Screens.settle(1500)
        Screens.type("Paramedic")
        assertTrue(Screens.tap(cards, context.getString(R.string.Continue)))
        answer(cards, context.getString(R.string.onboarding_report_list_view_text), context.getString(R.string.Overtime))
        answer(cards, context.getString(R.string.onboarding_hours_per_week_text), "38.5")
        answer(cards, context.getString(R.string.onboarding_referrer_text), context.getString(R.string.onboarding_colleagues))
        answer(cards, context.getString(R.string.onboarding_choose_calendar_style), "Title")
        answer(cards, context.getString(R.string.onboarding_choose_calendar_colors), context.getString(R.string.onboarding_choose_calendar_colors_vibrant))
        Screens.settle(1500)
        assertTrue(Screens.tap(cards, context.getString(R.string.Continue))) // the reviews

        // not pro: the paywall comes first; leaving it leads to the last card
        Screens.waitUntil { shadowOf(cards).peekNextStartedActivityForResult() != null }
        val paywall = shadowOf(cards).nextStartedActivityForResult
        assertEquals(OnboardingPaywallActivity::class.java.name, paywall.intent.component!!.className)
        shadowOf(cards).receiveResult(paywall.intent, Activity.RESULT_OK, null)
        Screens.waitUntil { Screens.texts(cards).any { it.startsWith(context.getString(R.string.onboarding_all_set)) } }
        assertTrue(Screens.tap(cards, context.getString(R.string.Continue)))
        Screens.waitUntil { cards.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(cards).resultCode)
        // the answers are saved on the app's own scope, the reports last
        val reportUtil = appModuleInstance.reportModule.reportUtil
        val overtime = runBlocking {
            withTimeout(5_000) {
                appModuleInstance.reportModule.reportRepository.observeReports()
                    .first { list -> list.any { it.type == ReportType.overtime.value && reportUtil.decodeOvertimeReportConfig(it.config).regularHoursDays != null } }
                    .single()
            }
        }
        val prefs = appModuleInstance.preferences
        assertEquals("other", prefs.userProfession)
        assertEquals("Paramedic", prefs.userCustomProfession)
        assertEquals("colleagues", prefs.userSource)
        assertFalse(prefs.pastelTheme)
        val hours = reportUtil.decodeOvertimeReportConfig(overtime.config).regularHoursDays!!
        // 38.5 h a week: 8 h Monday to Thursday, 6.5 h on Friday
        assertEquals("28800", hours[CalUtil.MONDAY])
        assertEquals("23400", hours[CalUtil.FRIDAY])
    }
}
