package app.zentalin.sharing.ui

import android.content.Intent
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
import app.zentalin.sharing.ui.login.SharingLoginActivity
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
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

/** The Sharing tab without an account: it shows its login prompt, and "Login with email" opens SharingLoginActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SharingRootFragmentTest {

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

    private fun openTabbar(): TabbarActivity {
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val next = shadowOf(context).nextStartedActivity
        return Robolectric.buildActivity(TabbarActivity::class.java, next).setup().get()
    }

    @Test
    fun sharingTabWithoutAccountShowsLoginAndOpensSharingLogin() {
        Screens.noAnimations()
        val tabbar = openTabbar()
        shadowOf(context).clearNextStartedActivities()
        assertTrue(Screens.tap(tabbar, context.getString(R.string.sharing)))
        val google = context.getString(R.string.login_with_google)
        for (i in 0 until 100) if (google in Screens.texts(tabbar)) break else { Thread.sleep(20); Screens.idle(100) } // Room answers on its own threads
        Screens.shot(tabbar, "sharing-tab-no-user")
        assertTrue(Screens.texts(tabbar).toString(), google in Screens.texts(tabbar))
        assertTrue(Screens.tap(tabbar, context.getString(R.string.login_with_email)))
        val started = shadowOf(context).nextStartedActivity
        assertEquals(SharingLoginActivity::class.java.name, started.component!!.className)
    }
}
