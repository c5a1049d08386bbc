/*
 * Builds the cloud account profile screen in Compose. UserProfileScreen gets a
 * UserProfileViewModel, collects its uiState and its one-shot navigateToSettingsView event, and
 * reloads the user on every resume. It then shows either the account view or LoginButtonsView.
 * UserProfileAccountView draws only from the UserProfileUiState it receives. It sends taps back as
 * UserProfileUiEvent values through onEvent, or navigates straight to the name, email, password
 * and delete screens. Every dialog's visibility lives in that state, so a dialog stays open until
 * an event clears its flag.
 */
package app.zentalin.cloud.ui.userProfile

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.livedata.observeAsState
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import app.zentalin.R
import app.zentalin.cloud.domain.LoginType
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.cloud.ui.ChangeEmailScreen
import app.zentalin.cloud.ui.ChangeNameScreen
import app.zentalin.cloud.ui.ChangePasswordScreen
import app.zentalin.cloud.ui.DeleteAccountScreen
import app.zentalin.cloud.ui.ForgotPasswordScreen
import app.zentalin.cloud.ui.UserProfileActivity
import app.zentalin.cloud.ui.shared.LoginButtonsView
import app.zentalin.common.ui.components.SmallActionButton
import app.zentalin.common.ui.components.InitialsBubble
import app.zentalin.common.ui.components.bars.BackFooter
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.OkMessageDialog
import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.appModuleInstance

/**
 * Keeps no state of its own, so it can be driven by any UserProfileUiState, as the preview does.
 * The four dialogs are emitted after the Scaffold, so while visible they draw over the account
 * content.
 */
@Composable
fun UserProfileAccountView(
    uiState: UserProfileUiState,
    onEvent: (UserProfileUiEvent) -> Unit,
    navController: NavController,
) {
    // Close and settings navigation only act when the host is a UserProfileActivity; under any
    // other host, such as the preview, these taps do nothing.
    val context = LocalContext.current

    Scaffold(
        // The header's and footer's back go through the back dispatcher; on this start screen
        // AppNavigation hands that back press to UserProfileActivity.closeView().
        topBar = {
            NavigationHeader(
                stringResource(R.string.settings_zentalin_cloud_account),
            )
        },
        bottomBar = {
            BackFooter()
        },
        containerColor = Theme.colors.backgroundSecondary,
    ) { padding ->
        Box(
            modifier = Modifier.padding(padding),
            contentAlignment = Alignment.TopStart,
        ) {
            CenteredTable(vertical = Arrangement.Top) {
                Spacer(modifier = Modifier.height(30.dp))
                InitialsBubble(uiState.initials)
                Spacer(modifier = Modifier.height(18.dp))
                Text(
                    uiState.fullName,
                    color = Theme.colors.textPrimary,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = uiState.username,
                    color = Theme.colors.textSecondary,
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(modifier = Modifier.height(20.dp))

                TableSection {
                    // The name screen receives the current first and last name. When uiState.user
                    // is null, both arguments are null.
                    UserProfileRowView(
                        context.getString(R.string.user_profile_name),
                        R.drawable.icon_name,
                        onClick = {
                            ChangeNameScreen(uiState.user?.firstName, uiState.user?.lastName).let { screen ->
                                navController.navigate(screen)
                            }
                        }
                    )
                    FormLineView(modifier = Modifier.padding(start = 40.dp))
                    UserProfileRowView(
                        context.getString(R.string.Email),
                        R.drawable.icon_mail,
                        onClick = { navController.navigate(ChangeEmailScreen) }
                    )
                    FormLineView(modifier = Modifier.padding(start = 40.dp))
                    // Picks the screen from the last login type: Google sign-ins go to
                    // ForgotPasswordScreen and all other types go to ChangePasswordScreen. Both
                    // receive the same username.
                    UserProfileRowView(
                        context.getString(R.string.Password),
                        R.drawable.icon_password,
                        onClick = {
                            uiState.user?.username.let { username ->
                                if (uiState.lastLoginType == LoginType.Google) {
                                    navController.navigate(ForgotPasswordScreen(username))
                                } else {
                                    navController.navigate(ChangePasswordScreen(username))
                                }
                            }
                        }
                    )
                }
                // Animates the link row in and out when linkAccountButtonVisible flips. The row
                // itself only opens the relink dialog; the actual relink comes from that dialog's
                // ForceRelink button.
                AnimatedVisibility(uiState.linkAccountButtonVisible) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Spacer(modifier = Modifier.height(15.dp))
                        TableSection {
                            UserProfileRowView(
                                stringResource(R.string.profile_link_this_account),
                                R.drawable.tag_pro,
                                showArrow = false,
                                onClick = { onEvent(UserProfileUiEvent.ShowRelinkAccountDialog) }
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))
                // The click guard drops taps while uiState.loading is true, so no sign-out dialog
                // can be requested while a request is still running.
                SmallActionButton(
                    uiState.loading,
                    true,
                    { if (!uiState.loading) onEvent(UserProfileUiEvent.UpdateLogoutMessage(true)) },
                    stringResource(R.string.sign_out),
                    modifier = Modifier.fillMaxWidth(),
                    containerColor = Theme.colors.buttonDestructive
                )
                Spacer(modifier = Modifier.height(15.dp))
                Text(
                    text = stringResource(R.string.delete_account),
                    modifier = Modifier.clickable {
                        // Navigates straight away without an event, so the view model takes no
                        // part in opening the delete flow.
                        navController.navigate(DeleteAccountScreen)
                    },
                    color = Theme.colors.buttonDestructive,
                )
                Spacer(modifier = Modifier.height(15.dp))
                // Both sync lines are shown exactly as the state formats them; the view builds no
                // text for them.
                Text(
                    text = uiState.syncStatusText,
                    color = Theme.colors.textGray,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 15.sp
                )
                Text(
                    text = uiState.lastSyncText,
                    color = Theme.colors.textGray,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 15.sp
                )
            }
        }
    }

    // Stays up as long as isErrorVisible is true; OK clears it through UpdateErrorVisible(false).
    OkMessageDialog(
        visible = uiState.isErrorVisible,
        title = stringResource(R.string.oops),
        message = uiState.errorMessage,
        onOk = {
            onEvent(UserProfileUiEvent.UpdateErrorVisible(false))
        }
    )
    // Its only action sends HideCloudSyncActivatedMessage, which the view model must handle to
    // lower isCloudSyncActivatedMessageVisible.
    OkMessageDialog(
        visible = uiState.isCloudSyncActivatedMessageVisible,
        message = context.getString(R.string.cloud_sync_has_been_activated),
        title = stringResource(R.string.cloud_sync),
        iconRes = R.drawable.cloud_status_ok,
        onOk = {
            onEvent(UserProfileUiEvent.HideCloudSyncActivatedMessage)
        }
    )
    // The message joins the fixed text, a space and the other account. When alreadyLinkedAccount
    // is null, it ends with just the space, for example "…already linked ".
    MessageDialog(
        visible = uiState.alreadyLinkedState.dialogVisible,
        message = stringResource(R.string.paywall_link_account_error_already_linked) + " " + (uiState.alreadyLinkedState.alreadyLinkedAccount ?: ""),
        title = stringResource(R.string.paywall_link_account_error_title),
        iconRes = null,
        onDismiss = {
            onEvent(UserProfileUiEvent.HideRelinkDialog)
        },
        buttons = listOf(
            MessageDialogButton().apply {
                text = stringResource(R.string.profile_link_this_account)
                textColor = Theme.colors.textWhite
                backgroundColor = Theme.colors.buttonPositive
                // ForceRelink is sent before HideRelinkDialog, so the view model has the relink
                // request before the dialog flag is cleared.
                action = {
                    onEvent(UserProfileUiEvent.ForceRelink)
                    onEvent(UserProfileUiEvent.HideRelinkDialog)
                }
            },
            MessageDialogButton().apply {
                text = stringResource(R.string.Cancel)
                textColor = Theme.colors.textPrimary
                backgroundColor = Theme.colors.buttonNegative
                action = {
                    onEvent(UserProfileUiEvent.HideRelinkDialog)
                }
            }
        )
    )
    // Tapping outside and Cancel both send UpdateLogoutMessage(false). The two sign-out buttons
    // differ only in the Boolean passed to Logout, true for the remove-local-data choice and false
    // for keep-existing-entries. Neither clears isLogoutMessageVisible itself.
    MessageDialog(
        visible = uiState.isLogoutMessageVisible,
        message = context.getString(R.string.would_you_like_to_remove_your_shifts_and_other_data_of_your_cloud_account_from_this_device),
        title = stringResource(R.string.sign_out),
        iconRes = null,
        onDismiss = {
            onEvent(UserProfileUiEvent.UpdateLogoutMessage(false))
        },
        buttons = listOf(
            MessageDialogButton().apply {
                text = stringResource(R.string.remove_local_data)
                textColor = Theme.colors.textWhite
                backgroundColor = Theme.colors.buttonDestructive
                action = {
                    onEvent(UserProfileUiEvent.Logout(true))
                }
            },
            MessageDialogButton().apply {
                text = stringResource(R.string.keep_existing_entries)
                textColor = Theme.colors.textWhite
                backgroundColor = Theme.colors.buttonPositive
                action = {
                    onEvent(UserProfileUiEvent.Logout(false))
                }
            },
            MessageDialogButton().apply {
                text = stringResource(R.string.Cancel)
                textColor = Theme.colors.textPrimary
                backgroundColor = Theme.colors.buttonNegative
                action = {
                    onEvent(UserProfileUiEvent.UpdateLogoutMessage(false))
                }
            }
        )
    )

}

@Composable
fun UserProfileScreen(navController: NavController) {
    val context = LocalContext.current
    // The factory lambda runs only when the current ViewModelStoreOwner has no
    // UserProfileViewModel yet. Recompositions and configuration changes reuse the existing
    // instance.
    val viewModel = viewModel<UserProfileViewModel> {
        UserProfileViewModel.Factory(appModuleInstance).create()
    }

    // Collection pauses while the lifecycle is below STARTED. The state keeps its last value, so
    // the screen does not go blank on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Holds null until the LiveData emits for the first time, which is why the effect below uses
    // safe calls.
    val navigateToSettings by viewModel.navigateToSettingsView.observeAsState()

    // Restarts whenever a new event object arrives. getContentIfNotHandled gives its content only
    // once, so re-running the effect with the same event does not close the view again.
    LaunchedEffect(navigateToSettings) {
        navigateToSettings?.getContentIfNotHandled()?.let {
            (context as? UserProfileActivity)?.closeView()
        }
    }


    // The body runs on each ON_RESUME, so coming back from the name, email or password screens
    // reloads the user. The API requires the empty onPauseOrDispose block; nothing needs undoing
    // on pause.
    LifecycleResumeEffect(Unit) {
        viewModel.handleUiEvent(UserProfileUiEvent.UpdateUser)
        onPauseOrDispose { }
    }

    // Counts as logged in only when a user is loaded and no entry in syncStatus is not_active.
    // With an empty syncStatus, `none` is true, so the user alone decides. If syncStatus contains
    // not_active, the login buttons show even with a user.
    AnimatedContent(
        targetState = uiState.user != null && uiState.syncStatus.none { it == SyncStatus.not_active },
        transitionSpec = {
            fadeIn() togetherWith fadeOut() // Fade in new content, fade out old content
        }
    ) { isLoggedIn ->
        if (isLoggedIn) {
            UserProfileAccountView(uiState, viewModel::handleUiEvent, navController)
        } else {
            // The header's back button goes through the back dispatcher, which closes the activity
            // from the start destination (AppNavigation's onBackClick).
            LoginButtonsView(
                navController = navController,
            )
        }
    }
}

/**
 * Shared row for the account table. The whole row is clickable and at least 56 dp tall. A caller's
 * modifier is applied before the minimum size and the click handling.
 */
@Composable
private fun UserProfileRowView(title: String, icon: Int, onClick: () -> Unit, modifier: Modifier = Modifier, showArrow: Boolean = true) {
    Row(
        modifier = modifier
            .defaultMinSize(minHeight = 56.dp)
            .clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 60 dp width with 15 dp padding on each side gives the icon a 30 dp column.
        // This keeps the titles aligned whatever the drawable sizes are.
        Image(painter = painterResource(icon), modifier = Modifier.width(60.dp).padding(horizontal = 15.dp), contentDescription = null)
        // Weight 1 makes the title take the leftover width, pushing the optional arrow to the
        // row's end.
        Text(
            title, modifier = Modifier.weight(1.0f),
            color = Theme.colors.textPrimary
        )
        if (showArrow) {
            Image(
                painter = painterResource(R.drawable.icon_detail), modifier = Modifier.padding(end = dimensionResource(R.dimen.form_inner_padding)),
                colorFilter = ColorFilter.tint(Theme.colors.textSecondary),
                contentDescription = null
            )
        }
    }
}


/**
 * Renders the account view from a default UserProfileUiState with every event discarded, for
 * design-time checking of the layout only.
 */
@Preview
@Composable
fun UserProfilePreview() {
    ZentalinScreen {
        UserProfileAccountView(
            uiState = UserProfileUiState(),
            onEvent = {},
            navController = rememberNavController()
        )
    }
}
