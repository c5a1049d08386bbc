/*
 * Builds the account navigation graph inside ZentalinScreen, with one composable per route type.
 * All of them share a single NavController, which each view receives so it can move between
 * screens. Routes that carry arguments are decoded from their back stack entry with toRoute, and
 * their fields reach the view as plain parameters. A BackHandler forwards back presses to
 * onBackClick, but it is enabled only while the start destination is current.
 */
package app.zentalin.cloud.ui

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import app.zentalin.cloud.ui.userProfile.ChangeEmailView
import app.zentalin.cloud.ui.userProfile.ChangeNameView
import app.zentalin.cloud.ui.userProfile.ChangePasswordView
import app.zentalin.cloud.ui.userProfile.CreateAccountView
import app.zentalin.cloud.ui.userProfile.DeleteAccountView
import app.zentalin.cloud.ui.userProfile.EmailLoginView
import app.zentalin.cloud.ui.userProfile.ForgotPasswordView
import app.zentalin.cloud.ui.userProfile.LoginView
import app.zentalin.cloud.ui.userProfile.UserProfileScreen
import app.zentalin.common.ui.compose.SuperNavHost
import app.zentalin.common.ui.compose.ZentalinScreen

/**
 * The account screens of UserProfileActivity. UserProfileScreen is the start destination; back on
 * it calls onBackClick, which closes the activity. The account screens hold no shared elements, so
 * sharedElementTransitions leaves the graph the same either way.
 */
@Composable
fun AppNavigation(sharedElementTransitions: Boolean, onBackClick: () -> Unit) {
    ZentalinScreen {
        // Remembered, so recompositions keep the same controller and back stack. The nav host and
        // the back handler check below both read this one instance.
        val navController = rememberNavController()
        SuperNavHost(navController, UserProfileScreen) {
            composable<UserProfileScreen> {
                UserProfileScreen(navController)
            }
            composable<EmailLoginScreen> {
                EmailLoginView(navController)
            }
            // toRoute rebuilds the ChangeNameScreen object from the entry's arguments, so the
            // names it was navigated with prefill the view.
            composable<ChangeNameScreen> { backStackEntry ->
                val route = backStackEntry.toRoute<ChangeNameScreen>()
                ChangeNameView(navController, route.firstName, route.lastName)
            }
            composable<ChangeEmailScreen> {
                ChangeEmailView(navController)
            }
            composable<DeleteAccountScreen> {
                DeleteAccountView(navController)
            }
            composable<CreateAccountScreen> {
                CreateAccountView(navController)
            }
            composable<ChangePasswordScreen> { backStackEntry ->
                ChangePasswordView(navController, backStackEntry.toRoute<ChangePasswordScreen>().username)
            }
            composable<ForgotPasswordScreen> { backStackEntry ->
                ForgotPasswordView(navController, backStackEntry.toRoute<ForgotPasswordScreen>().username)
            }
            // LoginScreen carries the username, the password and a flag for the mail message, and
            // all of them go straight to LoginView.
            composable<LoginScreen> { backStackEntry ->
                val route = backStackEntry.toRoute<LoginScreen>()
                LoginView(navController, route.username, route.password, route.showMailMessage)
            }
        }
        // Composed after the nav host so that, on the start destination, this callback is the one
        // the back press reaches.
        val currentEntry by navController.currentBackStackEntryAsState()
        // Before any entry exists, currentEntry is null and the comparison with true yields false,
        // so the handler stays off. It is also off on every other screen, which leaves back to the
        // nav host, and the nav host pops the stack.
        BackHandler(enabled = currentEntry?.destination?.hasRoute<UserProfileScreen>() == true) {
            onBackClick()
        }
    }
}
