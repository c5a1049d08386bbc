package app.zentalin.sharing.ui.tooltip

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule
import app.zentalin.sharing.ui.SharingRootFragment
import java.util.Date
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/**
 * On the second day of use, after the user has worked in the calendar, PopupService shows the sharing tooltip once;
 * its two pages lead to "start sharing", which closes it and opens the Sharing tab.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CalendarSharingTooltipSheetTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Application.onCreate's push-token upload throws here (no FirebaseApp under the host), and that cancels the app
     * module's scope, which this job needs: a fresh module stands for a process where the upload doesn't fail.
     */
    @Before
    fun freshAppScope() = initAppModule(context, force = true)

    /** Robolectric drops the looper's queue between tests, so Compose's UI dispatcher may still count a dispatch as posted: post it anew. */
    @Before
    fun wakeComposeDispatcher() {
        (AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher).let { ui ->
            ReflectionHelpers.setField(ui, "scheduledTrampolineDispatch", false)
            ReflectionHelpers.setField(ui, "scheduledFrameDispatch", false)
            ui.dispatch(EmptyCoroutineContext, Runnable {})
        }
    }

    private fun windows(): List<View> =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").filter { it.isShown }

    /** Lets time pass; sheets live in their own window, which Robolectric never draws, so Compose there re-measures only when drawn. */
    private fun settle(ms: Long = 300) {
        Thread.sleep(20)
        Screens.idle(ms)
        windows().filter { it.width > 0 && it.height > 0 }
            .forEach { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        Screens.idle()
    }

    private fun texts() = windows().flatMap { Screens.texts(it) }

    /** The sheet's own delays and the app's background scope run on the clock, not on the looper's time: wait in real time too. */
    private fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 100) if (done()) return true else { Thread.sleep(50); settle(100) }
        return done()
    }

    private fun sharingTabShown(tabbar: TabbarActivity) =
        tabbar.supportFragmentManager.fragments.filterIsInstance<SharingRootFragment>().any { it.isVisible }

    private fun tap(text: String) {
        waitFor { text in texts() }
        assertTrue("$text not in ${texts()}", windows().reversed().any { Screens.tap(it, text) })
        settle()
    }

    private fun tooltip(tabbar: TabbarActivity) =
        tabbar.supportFragmentManager.fragments.filterIsInstance<CalendarSharingTooltipSheet>().firstOrNull()

    @Test
    fun tooltipOnSecondDayLeadsToTheSharingTab() {
        Screens.noAnimations()
        val prefs = appModuleInstance.preferences
        prefs.didShowIntro = true
        prefs.usage = 1
        prefs.usageLastDay = CalendarDay.fromDate(Date(System.currentTimeMillis() - 86_400_000)).toDateInt()
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        settle(500)
        assertEquals(2, prefs.usage)

        appModuleInstance.notificationCenter.post(NotificationMessage.UserInteractedWithCalendar)
        tap(context.getString(R.string.sharing_intro_share_button))
        assertNotNull(tooltip(tabbar))
        assertTrue(prefs.sharingTooltipShown)
        tap(context.getString(R.string.sharing_intro_start_sharing))
        assertTrue(waitFor { sharingTabShown(tabbar) })
        assertNull(tooltip(tabbar))
    }
}
