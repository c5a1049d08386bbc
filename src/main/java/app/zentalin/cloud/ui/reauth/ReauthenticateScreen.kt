/*
 * Builds a sign-in-again flow as its own navigation host, which opens on the login buttons with a
 * header showing a failure image and the account e-mail. From there it can move to a username and
 * password login view or to password recovery. One NavController is created here and passed to
 * every view, so navigation from any of them acts on this host's back stack. The e-mail is passed
 * on as LoginNavSource.ReAuthenticate to the buttons and login views.
 */
package app.zentalin.cloud.ui.reauth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute

import app.zentalin.R
import app.zentalin.cloud.ui.ForgotPasswordScreen
import app.zentalin.cloud.ui.LoginButtonsScreen
import app.zentalin.cloud.ui.LoginScreen
import app.zentalin.cloud.ui.shared.LoginButtonsView
import app.zentalin.cloud.ui.userProfile.ForgotPasswordView
import app.zentalin.cloud.ui.userProfile.LoginNavSource
import app.zentalin.cloud.ui.userProfile.LoginView
import app.zentalin.common.ui.compose.SuperNavHost
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.theme.Theme

/**
 * Header shown above the login options: failure image, sign-in prompt and the account's e-mail.
 */

@Composable
internal fun ReauthenticateGraphic(email: String, modifier: Modifier = Modifier) {

    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {

        Image(painterResource(R.drawable.authentication_failed_cloud), contentDescription = null)

        Spacer(Modifier.height(30.dp))

        Text("${stringResource(R.string.authentication_failed_sign_in_again)}", style = Theme.types.headline)

        Spacer(Modifier.height(8.dp))

        Text(email, color = Theme.colors.textSecondary, fontWeight = FontWeight.SemiBold, style = Theme.types.title)
    }
}

@Composable
fun ReauthenticateScreen(email: String) {

    // rememberNavController keeps the same controller across recompositions, so the back stack is
    // not reset when this screen redraws.
    val controller = rememberNavController()

        // Because LoginButtonsScreen is the start destination, the first thing shown is the button
        // list with the reauthentication header.
        SuperNavHost(
            controller = controller, startDestination = LoginButtonsScreen, builder = {

                composable<LoginButtonsScreen> {
                    // The trailing lambda is the header content that LoginButtonsView places with
                    // its buttons.
                    LoginButtonsView(
                        navController = controller, navSource = LoginNavSource.ReAuthenticate(email)
                    ) {
                        ReauthenticateGraphic(email)
                    }
                }

                // MAIL
                composable<LoginScreen> {
                    // toRoute rebuilds the typed LoginScreen from the back stack entry's
                    // arguments, so the username, password and mail message flag come from whoever
                    // navigated here.
                    val screen = it.toRoute<LoginScreen>()
                    LoginView(
                        controller, screen.username, screen.password, screen.showMailMessage, navSource = LoginNavSource.ReAuthenticate(email)
                    )
                }

                // PASSWORD RECOVER
                composable<ForgotPasswordScreen> {
                    // Only the username is read from the recovery route.
                    ForgotPasswordView(controller, it.toRoute<ForgotPasswordScreen>().username)
                }
            })
}


@Preview
@Composable
private fun Preview() = ZentalinScreen {
    ReauthenticateScreen("mock.username@mail.example")
}

/**
 * Renders the same screen with the same mock e-mail as Preview.
 */
@Preview
@Composable
private fun PreviewGoogle() = ZentalinScreen {
    ReauthenticateScreen("mock.username@mail.example")
}
