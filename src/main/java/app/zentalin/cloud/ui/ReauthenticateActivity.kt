/*
 * Shows a sign-in-again flow for the stored user. onCreate injects the user repository, reads the
 * current username synchronously, then hosts a Compose navigation graph with a login screen and a
 * forgot-password screen. The username is read once at creation and fills both the start route and
 * the login view, so it is fixed before setContent runs. Back presses close the whole task, and
 * closeView ends the activity with a slide-down transition.
 */
package app.zentalin.cloud.ui

import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import app.zentalin.cloud.ui.userProfile.ForgotPasswordView
import app.zentalin.cloud.ui.userProfile.LoginNavSource
import app.zentalin.cloud.ui.userProfile.LoginView
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.compose.enterTransition
import app.zentalin.common.ui.compose.exitTransition
import app.zentalin.common.ui.compose.popEnterTransition
import app.zentalin.common.ui.compose.popExitTransition
import app.zentalin.common.ui.theme.applyXmlTheme
import app.zentalin.common.ui.theme.configureOrientation
import app.zentalin.common.ui.theme.configureSoftInputMode
import app.zentalin.common.ui.theme.overridePendingTransitionSlideDown
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.ProvideAppModule
import app.zentalin.main.di.getAppModuleInstance
import app.zentalin.user.domain.UserRepository
import kotlinx.coroutines.runBlocking

class ReauthenticateActivity: ComponentActivity() {

    /**
     * Set only by inject. Reading it earlier throws, so onCreate injects before the username
     * lookup.
     */
    private lateinit var userRepository: UserRepository

    fun closeView() {
        // The slide-down animation is set before finish so that closing uses it instead of the
        // default exit.
        overridePendingTransitionSlideDown()
        finish()
    }

    /**
     * Each request for the theme passes the platform theme through applyXmlTheme before returning
     * it.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        return applyXmlTheme(theme)
    }

    fun inject(appModule: AppModule) {
        userRepository = appModule.userModule.userRepository
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        this.configureOrientation()

        super.onCreate(savedInstanceState)

        this.inject(getAppModuleInstance())

        this.configureSoftInputMode()

        // Back leaves the whole task instead of returning to the previous screen
        this.onBackPressedDispatcher.addCallback(this) {
            this@ReauthenticateActivity.finishAffinity()
        }

        // runBlocking holds the calling thread until getUser completes. The result is null when no
        // user is stored or the user has no username, and that null goes on to the start route and
        // the login view.
        val username = runBlocking {
            userRepository.getUser()?.username
        }

        this.setContent {
            ProvideAppModule {
                ZentalinScreen {
                    // Both styles use transparent bar colours so content draws behind the
                    // navigation bar. Dark versus light only switches the contrast of the bar
                    // icons.
                    val systemBarStyle = if (isSystemInDarkTheme()) {
                        SystemBarStyle.dark(Color.Transparent.toArgb())
                    } else {
                        SystemBarStyle.light(Color.Transparent.toArgb(), Color.Transparent.toArgb())
                    }
                    // Called from inside the composable, so it runs again each time this block
                    // recomposes.
                    this@ReauthenticateActivity.enableEdgeToEdge(navigationBarStyle = systemBarStyle)
                    val navController = rememberNavController()
                    // Built with an empty password and showMailMessage = false.
                    val startDestination = LoginScreen(username = username, password = "", showMailMessage = false)
                    // Keyed on navController and username, so the same graph builder is reused
                    // across recompositions.
                    val navGraphBuilder: NavGraphBuilder.() -> Unit = remember(navController, username) {
                        {
                            // This destination ignores its route arguments and uses the captured
                            // username directly, marking the flow as ReAuthenticate.
                            composable<LoginScreen> {
                                LoginView(
                                    navController = navController,
                                    initialLogin = username,
                                    source = LoginNavSource.ReAuthenticate
                                )
                            }
                            // Here the username comes from the typed route, so it is whatever the
                            // navigating screen put into ForgotPasswordScreen.
                            composable<ForgotPasswordScreen> { backStackEntry ->
                                val args = backStackEntry.toRoute<ForgotPasswordScreen>()
                                ForgotPasswordView(
                                    navController = navController,
                                    userName = args.username
                                )
                            }
                        }
                    }
                    // Starts on the login route and applies the shared transitions for forward and
                    // back navigation.
                    NavHost(
                        navController = navController,
                        startDestination = startDestination,
                        enterTransition = enterTransition,
                        exitTransition = exitTransition,
                        popEnterTransition = popEnterTransition,
                        popExitTransition = popExitTransition,
                        builder = navGraphBuilder,
                    )
                }
            }
        }
    }
}
