package app.zentalin.sharing.ui.invites.create

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.user.domain.models.User
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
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

/** A signed-in user with no invites creates one: pick what to share, continue; with no server the sheet shows the error and nothing is stored. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateInviteSheetTest {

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
    private fun settle(ms: Long = 300) {
        Thread.sleep(20)
        Screens.idle(ms)
        windows().filter { it.width > 0 && it.height > 0 }
            .forEach { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        Screens.idle()
    }

    private fun texts() = windows().flatMap { Screens.texts(it) }

    private fun waitFor(text: String) {
        for (i in 0 until 100) if (text in texts()) return else settle(200)
        throw AssertionError("$text not in ${texts()}")
    }

    private fun tap(text: String) {
        waitFor(text)
        assertTrue(windows().reversed().any { Screens.tap(it, text) })
        settle()
    }

    @Test
    fun createInviteWithoutServerShowsErrorAndStoresNothing() {
        Screens.noAnimations()
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(context, LauncherActivity::class.java)).setup()
        val tabbar = Robolectric.buildActivity(TabbarActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        runBlocking { appModuleInstance.userModule.userRepository.createUser(User("me-1", "mia@mail.example", "Mia", "Berg", "DE", false)) }
        Screens.tap(tabbar, context.getString(R.string.sharing))

        tap(context.getString(R.string.invite_list_create_invite_button))
        tap(context.getString(R.string.Continue))
        waitFor(context.getString(R.string.retry))
        assertTrue(texts().toString(), context.getString(R.string.oops) in texts())
        assertFalse(runBlocking { appModuleInstance.sharingModule.authorizedUsersRepository.hasInvites() })
    }
}
