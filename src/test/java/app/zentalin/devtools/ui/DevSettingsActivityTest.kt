package app.zentalin.devtools.ui

import android.content.Context
import android.content.Intent
import app.zentalin.host.Screens
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Developer settings (More tab, stage builds): a toggle is stored in the developer preferences, and reset. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class DevSettingsActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Screens.noAnimations()
    }

    @Test
    fun aToggleIsStoredAndResetTogglesClearsIt() {
        // The developer preferences' own file: outside stage builds their getters answer the defaults.
        val devPrefs = app.getSharedPreferences("app.zentalin.devsettings", Context.MODE_PRIVATE)
        val screen = Robolectric.buildActivity(DevSettingsActivity::class.java, Intent(app, DevSettingsActivity::class.java)).setup().get()
        Screens.idle(500)
        assertTrue(Screens.tap(screen, "Show Toast for Deeplinks"))
        assertTrue(devPrefs.getBoolean("showToastForDeeplinks", false))
        assertTrue(Screens.tap(screen, "Reset Toggles"))
        assertFalse(devPrefs.getBoolean("showToastForDeeplinks", true))
    }
}
