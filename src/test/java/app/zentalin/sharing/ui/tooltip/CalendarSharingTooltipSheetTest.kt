/*
 * Sets preferences so this launch counts as the second day and opens the tab bar from the
 * launcher's intent. The test expects the usage count to become 2. A calendar-interaction message
 * then brings up the tooltip, which marks itself shown. Its start sharing button closes it and
 * shows the Sharing tab.
 */
package app.zentalin.sharing.ui.tooltip

import android.content.Intent
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.sharing.ui.SharingRootFragment
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * On the second day of use, after the user has worked in the calendar, PopupService shows the sharing tooltip once;
 * its two pages lead to "start sharing", which closes it and opens the Sharing tab.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CalendarSharingTooltipSheetTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun sharingTabShown(tabbar: TabbarActivity) =
        tabbar.supportFragmentManager.fragments.filterIsInstance<SharingRootFragment>().any { it.isVisible }

    private fun tooltip(tabbar: TabbarActivity) =
        tabbar.supportFragmentManager.fragments.filterIsInstance<CalendarSharingTooltipSheet>().firstOrNull()

    @Test
    fun tooltipOnSecondDayLeadsToTheSharingTab() {
        Screens.noAnimations()
        val prefs = appModuleInstance.preferences
        // Marks the intro as seen, so the launcher goes on to the tab bar.
        prefs.didShowIntro = true
        prefs.usage = 1
        // The last day of use is yesterday, 86_400_000 ms back, so this launch is a new day and
        // raises the count from 1 to 2.
        prefs.usageLastDay = CalendarDay.fromDate(Date(System.currentTimeMillis() - 86_400_000)).toDateInt()
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        Screens.settle(500)
        assertEquals(2, prefs.usage)

        // The tooltip waits for this message; without it the share button below is not on screen.
        appModuleInstance.notificationCenter.post(NotificationMessage.UserInteractedWithCalendar)
        Screens.tap(context.getString(R.string.sharing_intro_share_button))
        assertNotNull(tooltip(tabbar))
        // The flag is set once the tooltip is shown, so it will not show again.
        assertTrue(prefs.sharingTooltipShown)
        Screens.tap(context.getString(R.string.sharing_intro_start_sharing))
        // Switching tabs is asynchronous, so visibility is polled.
        Screens.waitUntil { sharingTabShown(tabbar) }
        assertNull(tooltip(tabbar))
    }
}
