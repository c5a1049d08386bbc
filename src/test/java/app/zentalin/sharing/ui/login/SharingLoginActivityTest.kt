/*
 * Opens SharingLoginActivity, switches to the sign-in form and fills address and password through
 * Compose semantics. It then submits. With no server the request fails; the test expects the
 * error, the activity still open, no success result and no stored user.
 */
package app.zentalin.sharing.ui.login

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.zentalin.R
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Email login for sharing: Sign in, enter address and password, submit; with no server the app shows its error and stays logged out. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SharingLoginActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Collects every Compose node that accepts SetText, depth first across the window's roots, and
     * fills the i-th with the i-th value. Fewer fields than values throws.
     */
    private fun type(activity: Activity, vararg values: String) {
        val fields = Screens.composeRoots(activity.window.decorView).flatMap { root ->
            val out = mutableListOf<SemanticsNode>()
            fun walk(n: SemanticsNode) {
                if (n.config.getOrNull(SemanticsActions.SetText) != null) out += n
                n.children.forEach(::walk)
            }
            walk(root.semanticsOwner.rootSemanticsNode)
            out
        }
        values.forEachIndexed { i, v ->
            fields[i].config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
            Screens.idle(100)
            fields[i].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(v))
            Screens.idle(100)
            // lays the typed text out now (Compose lays out when the window draws), before focus moves on
            activity.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        }
    }

    @Test
    fun emailLoginWithoutServerShowsErrorAndStaysLoggedOut() {
        Screens.noAnimations()
        val activity = Robolectric.buildActivity(SharingLoginActivity::class.java).setup().get()
        // The first tap opens the sign-in form; the second submits it.
        assertTrue(Screens.tap(activity, context.getString(R.string.sign_in)))
        Screens.idle(500)
        type(activity, "anna@mail.example", "secret123")
        assertTrue(Screens.tap(activity, context.getString(R.string.sign_in)))
        Screens.waitUntil { context.getString(R.string.oops) in Screens.texts() } // the request fails on OkHttp's own thread
        assertTrue(Screens.texts().toString(), Screens.texts().any { it.startsWith(context.getString(R.string.cloud_error)) })
        assertFalse(activity.isFinishing)
        // The activity must not report success to its caller.
        assertTrue(shadowOf(activity).resultCode != Activity.RESULT_OK)
        // A failed login leaves no user in the repository.
        assertNull(runBlocking { appModuleInstance.userModule.userRepository.getUser() })
    }
}
