/*
 * Sends the month widget's arrow broadcasts to FullMonthWidgetReceiver. It checks both the month
 * offset stored in the widget state and the month title that is drawn. The offset counts from the
 * current month: each NEXT_MONTH adds one, each PREVIOUS_MONTH takes one away, and tapping the
 * title sets it back to 0.
 */
package app.zentalin.common.ui.widget.fullmonth

import android.content.Intent
import android.appwidget.AppWidgetManager
import app.zentalin.main.di.appModuleInstance
import app.zentalin.notification.placeWidget
import app.zentalin.notification.tapWidgetText
import app.zentalin.host.Screens.waitUntil
import app.zentalin.notification.widgetState
import app.zentalin.notification.widgetTexts
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The month widget (FullMonthWidgetReceiver + FullMonthWidget): its arrows page by months, across years. */
@RunWith(RobolectricTestRunner::class)
class FullMonthWidgetTest {

    private val app = RuntimeEnvironment.getApplication()
    private val module = appModuleInstance

    /** The broadcast the widget's own arrows send (fullMonthWidgetBroadcast). */
    private fun press(action: String, id: Int) = app.sendBroadcast(
        Intent(app, FullMonthWidgetReceiver::class.java).setAction("app.zentalin.widget.fullmonth.$action")
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))

    /**
     * The title is drawn as two texts, the month name with a trailing space and then the year. So
     * shows looks for them as an adjacent pair.
     */
    private fun title(month: LocalDate) = listOf(month.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault()) + " ", month.year.toString())

    private fun shows(id: Int, month: LocalDate) = widgetTexts(id)?.windowed(2)?.contains(title(month)) == true

    @Test
    fun theArrowsPageByMonthsAndTheTitleBringsBackTheCurrentOne() {
        placeWidget(FullMonthWidgetReceiver::class.java, 51, heightDp = 400)
        val now = LocalDate.now().withDayOfMonth(1)
        press("NEXT_MONTH", 51)
        waitUntil { widgetState(51)[FullMonthWidget.monthOffsetKey] == 1 && shows(51, now.plusMonths(1)) }
        press("PREVIOUS_MONTH", 51)
        press("PREVIOUS_MONTH", 51)
        // Two presses back from 1 give -1.
        waitUntil { widgetState(51)[FullMonthWidget.monthOffsetKey] == -1 && shows(51, now.minusMonths(1)) }
        // Twelve months on is the same month of the next year.
        repeat(13) { press("NEXT_MONTH", 51) }
        waitUntil { widgetState(51)[FullMonthWidget.monthOffsetKey] == 12 && shows(51, now.plusYears(1)) }

        tapWidgetText(51, title(now.plusYears(1)).first())
        waitUntil { widgetState(51)[FullMonthWidget.monthOffsetKey] == 0 && shows(51, now) }
        // After coming back, every day number of the current month is drawn.
        assertTrue(widgetTexts(51)!!.containsAll((1..now.lengthOfMonth()).map(Int::toString)))
    }
}
