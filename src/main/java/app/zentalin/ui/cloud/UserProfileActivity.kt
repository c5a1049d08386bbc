/*
 * Hosts the cloud account screens in one Compose navigation graph inside a single activity.
 * onCreate sets the orientation before super.onCreate, then sets the soft input mode and the
 * content. The content applies the app theme, makes the navigation bar transparent, draws edge to
 * edge and builds a NavHost that starts on the user profile screen. Each typed route maps to a
 * view that gets the shared nav controller, and route arguments are read with toRoute. closeView
 * calls onBackPressed, which adds a slide-out activity transition after the default back handling.
 */
package app.zentalin.ui.cloud

import android.annotation.SuppressLint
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
import android.content.res.Resources
import app.zentalin.ui.cloud.userProfile.ChangeEmailView
import app.zentalin.ui.cloud.userProfile.ChangeNameView
import app.zentalin.ui.cloud.userProfile.ChangePasswordView
import app.zentalin.ui.cloud.userProfile.CloudSyncView
import app.zentalin.ui.cloud.userProfile.CreateAccountView
import app.zentalin.ui.cloud.userProfile.DeleteAccountView
import app.zentalin.ui.cloud.userProfile.ForgotPasswordView
import app.zentalin.ui.cloud.userProfile.LoginView
import app.zentalin.ui.cloud.userProfile.UserProfileView
import app.zentalin.ui.theme.ZentalinTheme
import app.zentalin.ui.theme.applyXmlTheme
import app.zentalin.ui.theme.configureOrientation
import app.zentalin.ui.theme.configureSoftInputMode
import app.zentalin.ui.theme.enterTransition
import app.zentalin.ui.theme.exitTransition
import app.zentalin.ui.theme.noEnterTransition
import app.zentalin.ui.theme.noExitTransition
import app.zentalin.ui.theme.overridePendingTransitionSlideOut
import app.zentalin.ui.theme.popEnterTransition
import app.zentalin.ui.theme.popExitTransition
import app.zentalin.ui.theme.slideDownTransition
import app.zentalin.ui.theme.slideUpTransition

class UserProfileActivity : ComponentActivity() {
  @SuppressLint("SourceLockedOrientationActivity")
  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate so the orientation is set before the base activity setup; the
    // lint suppression on onCreate belongs with this call.
    configureOrientation()

    super.onCreate(savedInstanceState)
    configureSoftInputMode()

    setContent {
      ZentalinTheme {
        // Transparent navigation bar styled for the current system theme
        val systemBarStyle = if (isSystemInDarkTheme()) {
          SystemBarStyle.dark(Color.Transparent.toArgb())
        } else {
          SystemBarStyle.light(Color.Transparent.toArgb(), Color.Transparent.toArgb())
        }
        // Called inside the composition, so the bar style is applied again when the theme block
        // recomposes, for example after a switch between dark and light mode.
        enableEdgeToEdge(navigationBarStyle = systemBarStyle)

        // Setup the navigation graph for this activity with overridden slide transitions
        val navController = rememberNavController()

        // The transitions given here are the defaults for every destination; a transition passed
        // to a single composable replaces the matching default for that destination only.
        NavHost(navController, startDestination = UserProfileScreen,
          enterTransition = enterTransition, exitTransition = exitTransition,
          popEnterTransition = popEnterTransition, popExitTransition = popExitTransition) {
          // The profile screen has no animation in any direction, so it stays still while other
          // screens animate over it.
          composable<UserProfileScreen>(
            enterTransition = noEnterTransition, exitTransition = noExitTransition,
            popEnterTransition = noEnterTransition, popExitTransition = noExitTransition
          ) {
            UserProfileView(navController)
          }
          // Cloud sync slides up when opened and down when popped, and the screen beneath it does
          // not move in either case.
          composable<CloudSyncScreen>(
            enterTransition = slideUpTransition, exitTransition = noExitTransition,
            popEnterTransition = noEnterTransition, popExitTransition = slideDownTransition
          ) {
            CloudSyncView(navController)
          }
          composable<LoginScreen> {
            LoginView(navController)
          }
          composable<ChangeNameScreen> {
            // toRoute decodes the back stack entry's arguments into the route object, whose first
            // and last names are passed to the view.
            val changeNameScreen = it.toRoute<ChangeNameScreen>()
            ChangeNameView(navController, changeNameScreen.firstName, changeNameScreen.lastName)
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
          composable<ChangePasswordScreen> {
            val changePasswordScreen = it.toRoute<ChangePasswordScreen>()
            ChangePasswordView(navController, changePasswordScreen.username)
          }
          composable<ForgotPasswordScreen> {
            val forgotPasswordScreen = it.toRoute<ForgotPasswordScreen>()
            ForgotPasswordView(navController, forgotPasswordScreen.username)
          }

          // Login screen with arguments; slides down when popping back to the user profile screen
          composable<LoginScreen>(popExitTransition = {
            if (targetState.destination.route == UserProfileScreen.javaClass.name) {
              slideDownTransition(this)
            } else {
              // The login screen slides down only when the destination being returned to matches
              // the user profile route; any other target uses the graph's default pop-exit
              // transition.
              popExitTransition(this)
            }
          }) {
            val loginScreen = it.toRoute<LoginScreen>()
            // All three route fields are passed through to the view.
            LoginView(navController, loginScreen.username, loginScreen.password, loginScreen.showMailMessage)
          }
        }
      }
    }
  }

  fun closeView() = onBackPressed()

  /**
   * The base theme is passed through applyXmlTheme each time the activity's theme is requested.
   */
  override fun getTheme(): Resources.Theme = applyXmlTheme(super.getTheme())
  override fun onBackPressed() {
    super.onBackPressed()
    // Runs after super.onBackPressed so the slide-out applies to the transition that follows the
    // default back handling.
    overridePendingTransitionSlideOut()
  }
}
