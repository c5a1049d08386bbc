package app.zentalin.sharing.ui.accept

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.zentalin.R
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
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
 * A received invite (the message DeeplinkActivity posts for /i/<token>) opens AcceptInviteSheet over the calendar;
 * with no server the invite can't load, the sheet shows the error with Retry, and a tap outside closes it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AcceptInviteSheetTest {

    private val context = RuntimeEnvironment.getApplication()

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
    private fun settle(ms: Long) {
        Thread.sleep(20)
        Screens.idle(ms)
        windows().filter { it.width > 0 && it.height > 0 }
            .forEach { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        Screens.idle()
    }

    private fun texts() = windows().flatMap { Screens.texts(it) }

    private fun sheet(tabbar: TabbarActivity) = tabbar.supportFragmentManager.fragments.filterIsInstance<AcceptInviteSheet>().firstOrNull()

    @Test
    fun receivedInviteOpensAcceptSheetWhichReportsTheLoadError() {
        Screens.noAnimations()
        appModuleInstance.notificationCenter.post(NotificationMessage.InviteReceived("abc"))
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        val retry = context.getString(R.string.Retry)
        for (i in 0 until 100) {
            settle(200)
            if (retry in texts()) break
        }
        assertNotNull(sheet(tabbar))
        assertTrue(texts().toString(), retry in texts())
        assertTrue(texts().any { it.startsWith(context.getString(R.string.cloud_error)) })
        assertTrue(windows().any { Screens.tap(it, "Close sheet") })
        settle(500)
        assertNull(sheet(tabbar))
    }
}
