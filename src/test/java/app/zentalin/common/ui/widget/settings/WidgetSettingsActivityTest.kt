/*
 * Opens WidgetSettingsActivity with the launcher's configure action and checks the result it sets.
 * It then checks that the Dark and "+" choices are stored per widget ID in the preferences, and
 * that the placed widget gets drawn.
 */
package app.zentalin.common.ui.widget.settings

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import app.zentalin.R
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.notification.placeWidget
import app.zentalin.host.Screens.waitUntil
import app.zentalin.notification.widgetTexts
import app.zentalin.widget.DayWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Widget configuration (WidgetSettingsActivity), as the launcher opens it for a newly placed widget. */
@RunWith(RobolectricTestRunner::class)
class WidgetSettingsActivityTest {

    private val module = appModuleInstance
    private val prefs = module.preferences

    private fun configure(id: Int) = Robolectric.buildActivity(WidgetSettingsActivity::class.java,
        Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()

    @Test
    fun theLauncherGetsOkWithTheWidgetIdAndTheChoicesAreKeptForTheWidget() {
        Screens.noAnimations()
        placeWidget(DayWidget::class.java, 91, 180, 180)
        val activity = configure(91)
        // The OK result with the widget ID is set as soon as the screen opens, before any choice
        // is made.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(91, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))

        waitUntil { "Dark" in Screens.texts(activity) }
        assertTrue(Screens.tap(activity, "Dark"))
        // After one tap on "+", the stored alpha is 90 while the screen shows "10 %".
        assertTrue(Screens.tap(activity, "+"))
        // Tapping Dark stores 1 as this widget's dark mode.
        waitUntil { prefs.getWidgetDarkMode(91) == 1 && prefs.getWidgetAlpha(91) == 90 }
        assertTrue("10 %" in Screens.texts(activity))
        // The placed widget is drawn with them.
        waitUntil { widgetTexts(91)?.contains(activity.getString(R.string.no_entry)) == true }
    }

    @Test
    fun withoutAWidgetIdTheScreenClosesAtOnce() {
        // INVALID_APPWIDGET_ID means no widget ID, so the activity is already finishing right
        // after setup.
        val activity = configure(AppWidgetManager.INVALID_APPWIDGET_ID)
        assertTrue(activity.isFinishing)
    }
}
