/*
 * Registers four type-safe routes on a navigation graph. Each route renders its view with the
 * shared NavController, so the views can navigate to one another. Routes that carry arguments are
 * decoded with toRoute from the back stack entry before their fields are passed on.
 */
package app.zentalin.cloud.ui

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute

import app.zentalin.cloud.ui.userProfile.CloudSyncView
import app.zentalin.cloud.ui.userProfile.CreateAccountView
import app.zentalin.cloud.ui.userProfile.ForgotPasswordView
import app.zentalin.cloud.ui.userProfile.LoginNavSource
import app.zentalin.cloud.ui.userProfile.LoginView
import app.zentalin.common.ui.compose.slideDownTransition
import app.zentalin.common.ui.compose.slideUpTransition
import app.zentalin.common.ui.compose.noEnterTransition
import app.zentalin.common.ui.compose.noExitTransition

fun NavGraphBuilder.embeddedLoginGraph(navController: NavController) {
    // The sync screen slides up on entry and down when popped, and stays still while another
    // screen covers or uncovers it.
    composable<CloudSyncScreen>(
        enterTransition = slideUpTransition,
        exitTransition = noExitTransition,
        popEnterTransition = noEnterTransition,
        popExitTransition = slideDownTransition)
    {
        CloudSyncView(navController)
    }

    // Only the pop exit is customised here, by calling slideDownTransition inside a lambda.
    composable<LoginScreen>(
        popExitTransition = { slideDownTransition() }
    ) { backStackEntry ->
        val route = backStackEntry.toRoute<LoginScreen>()
        // The navSource is fixed to Invites, whichever screen navigated here.
        LoginView(
            navController = navController,
            username = route.username,
            password = route.password,
            showMailMessage = route.showMailMessage,
            navSource = LoginNavSource.Invites
        )
    }

    composable<CreateAccountScreen> {
        CreateAccountView(navController)
    }

    // The username from the route pre-fills the forgot-password view.
    composable<ForgotPasswordScreen> { backStackEntry ->
        val route = backStackEntry.toRoute<ForgotPasswordScreen>()
        ForgotPasswordView(navController, route.username)
    }
}
