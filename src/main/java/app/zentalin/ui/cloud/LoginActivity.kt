/*
 * Hosts the login flow as its own activity. It reads the stored sync user's username from the
 * Realm database, then builds a Compose navigation graph that starts at the login screen with that
 * username. The graph has two destinations, login and forgot-password, and forgot-password gets
 * its username from the typed route. A back press finishes with a dedicated result code, while
 * closeView finishes with a slide-down transition.
 */
package app.zentalin.ui.cloud

import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import app.zentalin.db.RealmDatabase
import app.zentalin.ui.cloud.userProfile.ForgotPasswordView
import app.zentalin.ui.cloud.userProfile.LoginView
import app.zentalin.ui.theme.ZentalinTheme
import app.zentalin.ui.theme.applyXmlTheme
import app.zentalin.ui.theme.configureOrientation
import app.zentalin.ui.theme.configureSoftInputMode
import app.zentalin.ui.theme.enterTransition
import app.zentalin.ui.theme.exitTransition
import app.zentalin.ui.theme.overridePendingTransitionSlideDown
import app.zentalin.ui.theme.popEnterTransition
import app.zentalin.ui.theme.popExitTransition

class LoginActivity: ComponentActivity() {

    companion object {
        /**
         * Result code returned to the launching activity when the user leaves through back.
         */
        val RESULT_BACK_PRESSED = 99
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is configured before super.onCreate, so it is already in place when the base
        // activity setup runs.
        this.configureOrientation()
        super.onCreate(savedInstanceState)
        this.configureSoftInputMode()

        val database = RealmDatabase(applicationContext)
        val syncInfo = database.getSyncInfo()
        // This is null when no sync info or user is stored, and the login screen then starts
        // without a prefilled username.
        val username = syncInfo?.user()?.username()

        // MARK: - Setup Navigation
        setContent {

            ZentalinTheme {

                // Transparent navigation bar, light or dark depending on the system setting
                val systemIsDarkMode = isSystemInDarkTheme()

                // The light style sets both scrims transparent, so the navigation bar stays
                // see-through whichever variant the system picks.
                val style = when (systemIsDarkMode) {
                    true -> SystemBarStyle.dark(
                        scrim = Color.Transparent.toArgb(),
                    )
                    false -> SystemBarStyle.light(
                        scrim = Color.Transparent.toArgb(),
                        darkScrim = Color.Transparent.toArgb(),
                    )
                }
                enableEdgeToEdge(navigationBarStyle = style)

                val navController = rememberNavController()

                NavHost(
                    navController = navController,
                    startDestination = LoginScreen(username, "", false),
                    enterTransition = enterTransition,
                    exitTransition = exitTransition,
                    popEnterTransition = popEnterTransition,
                    popExitTransition = popExitTransition,
                ) {
                    composable<LoginScreen> {
                        // The username comes from the value read in onCreate, not from the route
                        // arguments.
                        LoginView(navController, username, isActivity = true)
                    }
                    // The route is decoded from the back stack entry to recover the username
                    // passed when navigating here.
                    composable<ForgotPasswordScreen> { navBackStackEntry ->
                        val route: ForgotPasswordScreen = navBackStackEntry.toRoute<ForgotPasswordScreen>()
                        ForgotPasswordView(navController, route.username)
                    }
                }
            }
        }
    }

    fun closeView() {
        // The slide-down transition is requested before finish, so the exit uses that animation.
        this.overridePendingTransitionSlideDown()
        finish()
    }

    override fun onBackPressed() {
        // Replaces the default back handling so the caller receives RESULT_BACK_PRESSED.
        setResult(RESULT_BACK_PRESSED)
        finish()
    }

    override fun getTheme(): Resources.Theme {
        // The app's XML theme is applied to the base theme each time the theme is requested.
        val theme = super.getTheme()
        return applyXmlTheme(theme)
    }
}
