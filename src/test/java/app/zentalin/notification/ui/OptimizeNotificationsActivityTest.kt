/*
 * Opens OptimizeNotificationsActivity on its own and taps the battery optimization button by its
 * visible text. It then checks which system settings screen the activity asked to start. The
 * started intent is read from the activity's shadow, so no settings app is needed.
 */
package app.zentalin.notification.ui

import android.content.Intent
import android.provider.Settings
import app.zentalin.R
import app.zentalin.host.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** More tab → notification problems: the help screen sends the user to the battery optimization settings. */
@RunWith(RobolectricTestRunner::class)
class OptimizeNotificationsActivityTest {

    /**
     * A getter, so the application of the running test is used every time.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun batteryButtonOpensTheSystemBatteryOptimizationSettings() {
        val screen = Robolectric.buildActivity(OptimizeNotificationsActivity::class.java,
            Intent(app, OptimizeNotificationsActivity::class.java)).setup().get()
        // Lets the screen finish its first layout, so the button text is present before the tap.
        Screens.idle()
        // Screens.tap returns false when no matching text is found, which fails the test here
        // instead of later.
        assertTrue(Screens.tap(screen, app.getString(R.string.battery_optimization_button)))
        // Only the action is compared: the system's battery optimization list, not a request for a
        // single app.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(screen).nextStartedActivity.action)
    }
}
