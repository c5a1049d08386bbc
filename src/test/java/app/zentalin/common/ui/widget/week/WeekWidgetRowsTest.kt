/*
 * Tests the helpers that size a week widget. guessRowsForHeight maps a height in dp to a row
 * count. loadLauncherCellHeightDp works out and keeps the launcher's cell height for a widget.
 * recordLegacyWeekWidgets and isLegacyWeekWidget mark the week widgets that already exist when
 * recording first happens.
 */
package app.zentalin.common.ui.widget.week

import android.appwidget.AppWidgetManager
import androidx.core.os.bundleOf
import app.zentalin.main.di.appModuleInstance
import app.zentalin.notification.placeWidget
import app.zentalin.widget.WeekWidget
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** How many week rows a week widget shows: from its height, its launcher's cell height, and whether it is a legacy one. */
@RunWith(RobolectricTestRunner::class)
class WeekWidgetRowsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val module = appModuleInstance

    private fun height(dp: Int) = bundleOf(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT to dp)

    @Test
    fun rowsFollowTheHeightAndTheCellHeightIsTakenFromTheFirstPlacement() {
        // The steps fall between 136 and 137, 243 and 244, and 349 and 350 dp, each adding one
        // row.
        assertEquals(listOf(1, 2, 2, 3, 3, 4), listOf(136f, 137f, 243f, 244f, 349f, 350f).map(::guessRowsForHeight))

        placeWidget(WeekWidget::class.java, 111)
        runBlocking {
            // A height of 0 gives no cell height.
            assertNull(loadLauncherCellHeightDp(app, 111, height(0)))
            // A first placement spans two cells: 230 dp gives cells of (230 + 20) / 2.
            assertEquals(125f, loadLauncherCellHeightDp(app, 111, height(230)))
            // The 125 dp from the first call is kept; 400 dp does not change it.
            assertEquals(125f, loadLauncherCellHeightDp(app, 111, height(400)))
        }
    }

    @Test
    fun onlyTheWeekWidgetsPlacedBeforeTheFirstStartAreLegacy() {
        val prefs = module.preferences
        // Cleared first, so the next record call counts as the first one.
        prefs.legacyWeekWidgetIds = null
        placeWidget(WeekWidget::class.java, 112)
        recordLegacyWeekWidgets(app, prefs)
        placeWidget(WeekWidget::class.java, 113)
        recordLegacyWeekWidgets(app, prefs)
        assertTrue(isLegacyWeekWidget(112, prefs))
        assertFalse(isLegacyWeekWidget(113, prefs))
    }
}
