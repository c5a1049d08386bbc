package app.zentalin.cloud.ui.reauth

import android.content.Intent
import app.zentalin.R
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.user.domain.models.User
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** After the session is lost: the stored account's email is shown and handed on to the email login form. */
@RunWith(RobolectricTestRunner::class)
class ReauthenticateActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theStoredAccountIsAskedToLogInAgainWithItsEmail() {
        Screens.noAnimations()
        val module = appModuleInstance
        runBlocking { module.userModule.userRepository.createUser(User("u-1", "ann@mail.example", "Ann", "Lee", "DE", false)) }
        val screen = Robolectric.buildActivity(ReauthenticateActivity::class.java, Intent(app, ReauthenticateActivity::class.java)).setup().get()
        Screens.idle(500)
        assertTrue(Screens.texts(screen).contains("ann@mail.example"))

        assertTrue(Screens.tap(screen, app.getString(R.string.login_other_options)))
        // The other logins fade in.
        for (i in 0 until 20) if (!Screens.texts(screen).contains(app.getString(R.string.login_with_email))) Screens.idle(100)
        assertTrue(Screens.tap(screen, app.getString(R.string.login_with_email)))
        Screens.idle(500)
        // The login form opens with the account's email filled in.
        val shown = Screens.texts(screen)
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.sign_in)) && shown.contains("ann@mail.example"))
    }
}
