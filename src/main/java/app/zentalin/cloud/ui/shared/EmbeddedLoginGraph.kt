/*
 * Registers five login destinations on the navigation graph, each keyed by a typed route class,
 * and hands every screen the same NavController so they can navigate among themselves. Routes that
 * carry arguments are decoded with toRoute before their fields reach the view, and LoginView is
 * always opened here with LoginNavSource.Invites.
 */
package app.zentalin.cloud.ui.shared

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute

import app.zentalin.cloud.ui.CreateAccountScreen
import app.zentalin.cloud.ui.EmailLoginScreen
import app.zentalin.cloud.ui.ForgotPasswordScreen
import app.zentalin.cloud.ui.LoginButtonsScreen
import app.zentalin.cloud.ui.LoginScreen
import app.zentalin.cloud.ui.userProfile.CreateAccountView
import app.zentalin.cloud.ui.userProfile.EmailLoginView
import app.zentalin.cloud.ui.userProfile.ForgotPasswordView
import app.zentalin.cloud.ui.userProfile.LoginNavSource
import app.zentalin.cloud.ui.userProfile.LoginView

fun NavGraphBuilder.embeddedLoginGraph(navController: NavController) {
    composable<LoginButtonsScreen> {
        LoginButtonsView(navController = navController)
    }
    composable<LoginScreen> {
        // Decodes the back stack entry's arguments into a LoginScreen object; its username,
        // password and showMailMessage are forwarded to the view unchanged.
        val args = it.toRoute<LoginScreen>()
        LoginView(
            navController = navController,
            username = args.username,
            password = args.password,
            showMailMessage = args.showMailMessage,
            navSource = LoginNavSource.Invites,
        )
    }
    composable<EmailLoginScreen> {
        EmailLoginView(controller = navController)
    }
    composable<CreateAccountScreen> {
        CreateAccountView(controller = navController)
    }
    composable<ForgotPasswordScreen> {
        // The username carried by the route becomes the initial value of the forgot-password form.
        val args = it.toRoute<ForgotPasswordScreen>()
        ForgotPasswordView(
            controller = navController,
            initialUsername = args.username,
        )
    }
}
