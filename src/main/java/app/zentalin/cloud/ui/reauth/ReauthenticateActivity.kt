/*
 * Shows the reauthentication screen with the stored user's username filled in. onCreate takes the
 * repository from the app module, applies orientation before super.onCreate, then blocks on a
 * repository read and passes the result to Compose. Back press finishes this activity and those
 * below it with the same affinity.
 */
package app.zentalin.cloud.ui.reauth

import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.theme.applyXmlTheme
import app.zentalin.common.ui.theme.configureOrientation
import app.zentalin.common.ui.theme.configureSoftInputMode
import app.zentalin.common.ui.theme.overridePendingTransitionSlideDown
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.user.domain.UserRepository
import kotlinx.coroutines.runBlocking

class ReauthenticateActivity : ComponentActivity() {

    /**
     * Assigned only in inject, so reading it before onCreate calls inject throws.
     */
    private lateinit var userRepository: UserRepository

    /**
     * Plays the slide-down transition before finishing this activity.
     */
    fun closeView() {
        overridePendingTransitionSlideDown()
        finish()
    }

    override fun getTheme(): Resources.Theme {
        return applyXmlTheme(super.getTheme())
    }

    fun inject(appModule: AppModule) {
        userRepository = appModule.userModule.userRepository
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first because the blocking read below needs userRepository.
        inject(appModuleInstance)
        configureOrientation()

        super.onCreate(savedInstanceState)

        configureSoftInputMode()

        onBackPressedDispatcher.addCallback(this) {
            finishAffinity()
        }

        // runBlocking holds the main thread until getUser returns. A null user or username becomes
        // an empty email field through orEmpty.
        val username: String? = runBlocking {
            val currentUser = userRepository.getUser()
            currentUser?.username
        }

        setContent {
            ZentalinScreen {
                // The navigation bar stays transparent in both modes, and isSystemInDarkTheme
                // picks the dark or light style.
                enableEdgeToEdge(
                    navigationBarStyle = if (isSystemInDarkTheme()) {
                        SystemBarStyle.dark(Color.Transparent.toArgb())
                    } else {
                        SystemBarStyle.light(
                            Color.Transparent.toArgb(),
                            Color.Transparent.toArgb()
                        )
                    },
                )
                ReauthenticateScreen(
                    email = username.orEmpty()
                )
            }
        }
    }

}
