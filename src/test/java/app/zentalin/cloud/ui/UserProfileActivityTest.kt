package app.zentalin.cloud.ui

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.zentalin.R
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * More tab → cloud account: without an account the screen offers the logins; an email login goes to the app's
 * backend, which this build cannot reach (no server), so the attempt ends in the error dialog and no account is kept.
 */
@RunWith(RobolectricTestRunner::class)
class UserProfileActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun emailLoginWithoutAServerShowsTheErrorAndKeepsNoAccount() {
        Screens.noAnimations()
        val module = appModuleInstance
        val screen = Robolectric.buildActivity(UserProfileActivity::class.java, Intent(app, UserProfileActivity::class.java)).setup().get()
        Screens.idle(500)
        assertTrue(Screens.tap(screen, app.getString(R.string.login_with_email)))
        Screens.idle(500)
        assertTrue(Screens.tap(screen, app.getString(R.string.sign_in)))
        Screens.idle(500)
        type(screen, "ann@mail.example", "secret-1")
        assertTrue(Screens.tap(screen, app.getString(R.string.sign_in)))

        Screens.waitUntil(20) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = Screens.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(dialog.toString(), app.getString(R.string.oops) in dialog)
        assertFalse(runBlocking { module.userModule.userRepository.hasAccount() })
    }
}

/** Types [texts] into the screen's text fields, in their order on screen. */
private fun type(activity: Activity, vararg texts: String) {
    val fields = mutableListOf<SemanticsNode>()
    fun collect(n: SemanticsNode) {
        if (n.config.getOrNull(SemanticsActions.SetText) != null) fields += n
        n.children.forEach(::collect)
    }
    Screens.composeRoots(activity.window.decorView).forEach { collect(it.semanticsOwner.rootSemanticsNode) }
    assertEquals(texts.size, fields.size)
    fields.zip(texts).forEach { (field, text) -> field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text)) }
    Screens.idle()
    // The next frame's layout, as the device's draw pass would run it (the fields lay out their new text).
    Screens.composeRoots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }
}
