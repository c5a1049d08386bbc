/*
 * Turns a login-flow navigation event into an activity call or a back-stack pop, chosen by the
 * type of the hosting activity. The effect is keyed on event, so it runs again only when the event
 * value changes. An event equal to the one before does nothing.
 */
package app.zentalin.cloud.ui.shared

import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavController
import app.zentalin.cloud.ui.reauth.ReauthenticateActivity
import app.zentalin.common.utils.nothing
import app.zentalin.sharing.ui.login.SharingLoginActivity

@Composable
fun SharedLoginNavigation(
    event: LoginFlowNavEvent?,
    controller: NavController,
) {
    val activity = LocalActivity.current
    LaunchedEffect(event) {
        when (event) {
            LoginFlowNavEvent.PopBackToRoot -> {
                // Inside SharingLoginActivity the activity closes as logged in instead of popping.
                // Other hosts pop back to the graph's start destination, which stays on the stack
                // because inclusive is false.
                if (activity is SharingLoginActivity) {
                    activity.closeViewLoggedIn()
                } else {
                    controller.popBackStack(controller.graph.startDestinationRoute ?: "", false)
                }
            }
            
            LoginFlowNavEvent.CloseActivity -> {
                // Any host other than ReauthenticateActivity ignores CloseActivity, as it does a
                // null event.
                if (activity is ReauthenticateActivity) {
                    activity.closeView()
                }
            }
            
            else -> nothing
        }
    }
}
