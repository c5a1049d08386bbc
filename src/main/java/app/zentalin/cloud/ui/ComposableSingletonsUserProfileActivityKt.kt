/*
 * Builds the user-profile screen content: a themed wrapper around a navigation graph whose
 * destinations are keyed by serializable route types. Every destination receives the same
 * remembered nav controller, so views move between each other by navigating to those route types.
 * Destinations whose routes carry data decode the route object from their back stack entry and
 * pass its fields into the view.
 */
package app.zentalin.cloud.ui

import androidx.compose.runtime.Composable
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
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
import androidx.navigation.toRoute

object ComposableSingletonsUserProfileActivityKt {
    /**
     * Held as a composable lambda value; the object keeps no other state, so all navigation state
     * lives in the controller remembered inside it.
     */
    internal val screenContent: @Composable () -> Unit = {
        ZentalinScreen {
            // Created inside ZentalinScreen so the controller and its back stack survive
            // recomposition of this content.
            val navController = rememberNavController()
            // UserProfileScreen is the start destination, so the graph opens on the profile view;
            // it is also registered as a destination below so the start route resolves.
            SuperNavHost(navController, UserProfileScreen) {
                composable<UserProfileScreen> { backStackEntry ->
                    UserProfileScreen(navController)
                }
                composable<LoginScreen> { backStackEntry ->
                    LoginView(navController = navController)
                }
                composable<EmailLoginScreen> { backStackEntry ->
                    EmailLoginView(navController)
                }
                composable<ChangeNameScreen> { backStackEntry ->
                    val route = backStackEntry.toRoute<ChangeNameScreen>()
                    ChangeNameView(navController, route.firstName, route.lastName)
                }
                composable<ChangeEmailScreen> { backStackEntry ->
                    ChangeEmailView(navController)
                }
                composable<DeleteAccountScreen> { backStackEntry ->
                    DeleteAccountView(navController)
                }
                composable<CreateAccountScreen> { backStackEntry ->
                    CreateAccountView(navController)
                }
                // Only the username field of the decoded route is passed on; the route object
                // itself is not kept.
                composable<ChangePasswordScreen> { backStackEntry ->
                    ChangePasswordView(
                        navController,
                        backStackEntry.toRoute<ChangePasswordScreen>().username
                    )
                }
                composable<ForgotPasswordScreen> { backStackEntry ->
                    ForgotPasswordView(
                        navController,
                        backStackEntry.toRoute<ForgotPasswordScreen>().username
                    )
                }
                // This LoginScreen registration decodes username, password and showMailMessage and
                // passes all three to LoginView, while the earlier one passes only the controller.
                composable<LoginScreen> { backStackEntry ->
                    val route = backStackEntry.toRoute<LoginScreen>()
                    LoginView(
                        navController,
                        route.username,
                        route.password,
                        route.showMailMessage
                    )
                }
            }
        }
    }
}
