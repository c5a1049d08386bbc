/*
 * Renders the cloud account profile screen inside UserProfileActivity and routes every user action
 * either to a NavController destination or to UserProfileViewModel. The view model is created once
 * per ViewModelStoreOwner, and its uiState flow and navigate-to-settings LiveData drive what is
 * drawn and when the activity closes. With no syncInfo the screen shows only a setup button;
 * otherwise it shows the avatar, name rows, optional account-link section, sign-out,
 * delete-account and sync status text. Four dialogs are composed after the surface, each shown by
 * a view-model flag, and their buttons call back into the view model to act and to hide
 * themselves. The private UserProfileRowView draws each tappable option row.
 */
package app.zentalin.ui.cloud.userProfile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController

import app.zentalin.R
import app.zentalin.di.appModuleInstance
import app.zentalin.ui.bars.FooterView
import app.zentalin.ui.bars.HeaderView
import app.zentalin.ui.cloud.ChangeEmailScreen
import app.zentalin.ui.cloud.ChangeNameScreen
import app.zentalin.ui.cloud.ChangePasswordScreen
import app.zentalin.ui.cloud.CloudSyncScreen
import app.zentalin.ui.cloud.DeleteAccountScreen
import app.zentalin.ui.cloud.UserProfileActivity
import app.zentalin.ui.dialog.MessageDialog
import app.zentalin.ui.dialog.MessageDialogButton
import app.zentalin.ui.dialog.OkMessageDialog
import app.zentalin.ui.dialog.ZentalinSurface
import app.zentalin.ui.theme.Theme

/**
 * Entry composable for the profile screen: it wires lifecycle-driven refreshes and the close
 * event, chooses between the setup and profile layouts from uiState.syncInfo, and stacks the
 * dialogs above the content. The navController is used only for forward navigation to the setup,
 * change and delete screens; closing goes through the hosting activity instead.
 */
@Composable
fun UserProfileView(
    navController: NavController,
) {
    // The context serves three roles here: it is cast to UserProfileActivity to close the view, it
    // resolves strings outside stringResource, and it is handed to logout.
    val context = LocalContext.current
    
    // viewModel() returns the instance already held by this owner if one exists, so the factory
    // below runs only on first creation; a missing owner fails fast with IllegalStateException
    // instead of creating an unscoped instance.
    val viewModel: UserProfileViewModel = viewModel(
        viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
        factory = viewModelFactory {
            // The initializer builds the view model through UserProfileViewModel.Factory with the
            // shared appModuleInstance.
            initializer {
                UserProfileViewModel.Factory(
                    appModule = appModuleInstance
                ).create()
            }
        }
    )
    
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so state
    // changes made in the background are picked up when the screen becomes visible again.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // observeAsState starts as null until the LiveData emits, which the effect below treats as no
    // request.
    val navigateToSettings by viewModel.navigateToSettingsView.observeAsState()
    
    // Close the view when navigation back to settings is requested
    LaunchedEffect(navigateToSettings) {
        // The effect reruns only when the observed value changes; the activity closes only when
        // getContentIfNotHandled yields a non-null result.
        if (navigateToSettings?.getContentIfNotHandled() != null) {
            // If the context is not a UserProfileActivity the safe cast gives null and the request
            // is silently ignored.
            val activity = context as? UserProfileActivity
            if (activity != null) {
                activity.closeView()
            }
        }
    }
    
    // Refresh the user whenever the screen is resumed
    val lifecycleOwner = LocalLifecycleOwner.current
    // currentStateFlow emits every lifecycle transition, so the state is re-read as the owner
    // moves between CREATED, STARTED and RESUMED.
    val lifecycleState by lifecycleOwner.lifecycle.currentStateFlow.collectAsState()
    
    // Keying on the state means the block reruns only on a transition, not on each recomposition;
    // going to STARTED and back to RESUMED triggers one more refresh.
    LaunchedEffect(lifecycleState) {
        when (lifecycleState) {
            Lifecycle.State.RESUMED -> {
                // Refreshing on each resume picks up changes made on screens reached from here,
                // such as a changed name, once this screen is in front again.
                viewModel.updateUser()
            }
            else -> {}
        }
    }
    
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Screen
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------
    
    ZentalinSurface(
        header = {
            HeaderView(stringResource(R.string.cloud_sync)) {
                (context as? UserProfileActivity)?.closeView()
            }
        },
        footer = {
            FooterView(onBackClick = {
                (context as? UserProfileActivity)?.closeView()
            })
        }
    ) {
        // A null syncInfo is read as not signed in to cloud sync, so only the setup entry point is
        // offered; any non-null value shows the full profile.
        if (uiState.syncInfo == null) {
            // No sync info yet: offer the cloud sync setup
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The setup button width is capped at the dialog width resource so it doesn't
                // stretch across wide screens.
                ActionButton(
                    onClick = { navController.navigate(CloudSyncScreen) },
                    text = stringResource(R.string.Setup),
                    modifier = Modifier.widthIn(max = dimensionResource(id = R.dimen.dialog_width)),
                    backgroundColor = Theme.colors.buttonPositive
                )
            }
        } else {
            // User logged in - show profile
            CenteredTable(verticalArrangement = Arrangement.Top) {
                
                Spacer(modifier = Modifier.height(30.dp))
                
                // The avatar is at least 90dp square with a circular vertical gradient;
                // defaultMinSize lets it grow if the initials need more room.
                Box(
                    modifier = Modifier
                        .defaultMinSize(90.dp, 90.dp)
                        .background(
                            brush = Brush.verticalGradient(
                                colorStops = *arrayOf(
                                    0.0f to Color(0xFF87C6F3),
                                    1.0f to Color(0xFF1D9BF0)
                                )
                            ),
                            shape = CircleShape()
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // Initials, full name and username are read straight from the view model
                    // during composition, so they update when a recomposition follows a user
                    // refresh.
                    Text(
                        text = viewModel.getUserInitals(),
                        color = Theme.colors.textWhite,
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
                
                Spacer(modifier = Modifier.height(18.dp))
                
                Text(
                    text = viewModel.getUserFullName(),
                    color = Theme.colors.textPrimary,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                
                Text(
                    text = viewModel.getUsername(),
                    color = Theme.colors.textSecondary,
                    fontSize = 15.sp,
                    textAlign = TextAlign.Center
                )
                
                // The option rows read uiState inside their click lambdas, so the first name, last
                // name and username passed to ChangeNameScreen and ChangePasswordScreen are taken
                // at tap time; a missing syncInfo or user turns them into null arguments.
                Spacer(modifier = Modifier.height(20.dp))
                
                // Profile Options Section
                TableSection {
                    // Name
                    UserProfileRowView(
                        text = context.getString(R.string.user_profile_name),
                        iconRes = R.drawable.icon_name,
                        onClick = {
                            val firstName = uiState.syncInfo?.user()?.firstName()
                            val lastName = uiState.syncInfo?.user()?.lastName()
                            navController.navigate(ChangeNameScreen(firstName, lastName))
                        }
                    )
                    
                    // Divider lines sit only between rows, so the section has two separators for
                    // three rows and none after the last.
                    FormLineView()
                    
                    // Email
                    UserProfileRowView(
                        text = context.getString(R.string.Email),
                        iconRes = R.drawable.icon_mail,
                        onClick = {
                            navController.navigate(ChangeEmailScreen)
                        }
                    )
                    
                    FormLineView()
                    
                    // Password
                    UserProfileRowView(
                        text = context.getString(R.string.Password),
                        iconRes = R.drawable.icon_password,
                        onClick = {
                            val email = uiState.syncInfo?.user()?.username()
                            navController.navigate(ChangePasswordScreen(email))
                        }
                    )
                }
                
                // The link section animates in and out as linkAccountButtonVisible flips; its 15dp
                // spacer is inside the animated column so that gap also disappears when hidden.
                AnimatedVisibility(visible = uiState.linkAccountButtonVisible) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        
                        Spacer(modifier = Modifier.height(15.dp))
                    
                        // Link Account Section
                        TableSection {
                            // This row only asks the view model to show the relink dialog and has
                            // no chevron because it opens a dialog rather than a new screen.
                            UserProfileRowView(
                                text = stringResource(id = R.string.profile_link_this_account),
                                iconRes = R.drawable.tag_pro_small,
                                onClick = {
                                    viewModel.handleUiEvent(UserProfileUiEvent.ShowRelinkAccountDialog)
                                },
                                showDetailIcon = false
                            )
                        }
                    }
                }
                
                // Sign Out Button
                Spacer(modifier = Modifier.height(15.dp))
                
                // Tapping sign out never logs out directly; it only raises the logout dialog
                // further down, whose buttons decide whether local data is removed.
                ActionButton(
                    viewModel.getLoading(),
                    true,
                    onClick = {
                        viewModel.showLogoutMessage()
                    },
                    text = stringResource(R.string.sign_out),
                    modifier = Modifier.fillMaxWidth(),
                    backgroundColor = Theme.colors.buttonDestructive
                )
                
                Spacer(modifier = Modifier.height(15.dp))
                
                Text(
                    modifier = Modifier.clickable {
                        // Account deletion is a separate destination, reached from a plain
                        // clickable text styled in the destructive color.
                        navController.navigate(DeleteAccountScreen)
                    },
                    text = stringResource(R.string.delete_account),
                    color = Theme.colors.buttonDestructive
                )
                
                Spacer(modifier = Modifier.height(15.dp))
                
                // The sync status and last sync lines are small gray captions stacked with a tight
                // 15sp line height.
                Text(
                    text = viewModel.getSyncStatusText(),
                    color = Theme.colors.textGray,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 15.sp
                )
                Text(
                    text = viewModel.getLastSyncText(),
                    color = Theme.colors.textGray,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 15.sp
                )
            }
        }
    }
    
    // Error Dialog
    OkMessageDialog(
        visible = viewModel.isErrorVisible(),
        message = viewModel.getErrorMessage(),
        onPositiveClick = { viewModel.setErrorVisible(false) }
    )
    
    // Cloud Sync Activated Dialog
    OkMessageDialog(
        visible = viewModel.isCloudSyncActivatedMessageVisible(),
        message = context.getString(R.string.cloud_sync_has_been_activated),
        title = stringResource(id = R.string.cloud_sync),
        iconID = R.drawable.cloud_status_ok,
        onPositiveClick = { 
            viewModel.setCloudSyncActivatedMessageVisible(false)
            viewModel.checkLinkAccountToPurchaseState()
        }
    )
    
    // Already Linked Dialog
    MessageDialog(
        visible = uiState.alreadyLinkedState.dialogVisible,
        message = "${stringResource(R.string.paywall_link_account_error_already_linked)} ${uiState.alreadyLinkedState.alreadyLinkedAccount ?: ""}",
        title = stringResource(R.string.paywall_link_account_error_title),
        iconID = null,
        buttons = listOf(
            MessageDialogButton().apply {
                // The already-linked message above appends alreadyLinkedAccount after the error
                // text, or nothing when it is null, so the dialog still shows when the linked
                // account is unknown.
                text = stringResource(R.string.profile_link_this_account)
                textColor = Theme.colors.textWhite
                backgroundColor = Theme.colors.buttonPositive
                // ForceRelink is sent before HideRelinkDialog, so the relink request is issued
                // first and the dialog is closed afterwards in the same tap.
                action = {
                    viewModel.handleUiEvent(UserProfileUiEvent.ForceRelink)
                    viewModel.handleUiEvent(UserProfileUiEvent.HideRelinkDialog)
                }
            },
            MessageDialogButton().apply {
                // Cancel and outside dismissal send only HideRelinkDialog, leaving the account
                // link unchanged.
                text = stringResource(R.string.Cancel)
                textColor = Theme.colors.textPrimary
                backgroundColor = Theme.colors.buttonNegative
                action = {
                    viewModel.handleUiEvent(UserProfileUiEvent.HideRelinkDialog)
                }
            }
        ),
        onDismiss = {
            viewModel.handleUiEvent(UserProfileUiEvent.HideRelinkDialog)
        }
    )
    
    // Logout Dialog
    MessageDialog(
        visible = viewModel.isLogoutMessageVisible(),
        message = context.getString(R.string.would_you_like_to_remove_your_shifts_and_other_data_of_your_cloud_account_from_this_device),
        title = stringResource(id = R.string.sign_out),
        iconID = null,
        buttons = listOf(
            MessageDialogButton().apply {
                text = stringResource(id = R.string.remove_local_data)
                textColor = Theme.colors.textWhite
                backgroundColor = Theme.colors.buttonDestructive
                // Both logout choices pass the context to logout and differ only in removeData:
                // true clears the account's shifts and other data from the device.
                action = { viewModel.logout(context, removeData = true) }
            },
            MessageDialogButton().apply {
                text = stringResource(id = R.string.keep_existing_entries)
                textColor = Theme.colors.textWhite
                backgroundColor = Theme.colors.buttonPositive
                // removeData = false signs out but keeps the existing local entries.
                action = { viewModel.logout(context, removeData = false) }
            },
            MessageDialogButton().apply {
                text = stringResource(id = R.string.Cancel)
                textColor = Theme.colors.textPrimary
                backgroundColor = Theme.colors.buttonNegative
                // Cancel and dismissal only clear the logout flag, so no logout runs and the
                // profile stays as it was.
                action = { viewModel.setLogoutMessageVisible(false) }
            }
        ),
        onDismiss = { viewModel.setLogoutMessageVisible(false) }
    )
}

/**
 * Draws one full-width option row: a fixed-width icon, a label taking the remaining width, and an
 * optional trailing chevron.
 */
@Composable
private fun UserProfileRowView(
    text: String,
    iconRes: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    showDetailIcon: Boolean = true
) {
    // The 48dp minimum height keeps the row an adequate touch target, and the clickable covers the
    // whole row, not just the label.
    Row(
        modifier = modifier
            .defaultMinSize(minHeight = 48.dp)
            .clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The icon sits in a fixed 55dp column so labels in stacked rows line up whatever each
        // icon's own width; it is decorative, hence the null content description.
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.width(55.dp)
        )
        
        // weight(1f) gives the label all leftover width, which pushes the chevron to the far end
        // of the row.
        Text(
            text = text,
            color = Theme.colors.textPrimary,
            modifier = Modifier.weight(1f)
        )
        
        // When showDetailIcon is false the label simply extends to the row's end with no trailing
        // image.
        if (showDetailIcon) {
            // The chevron is tinted with the secondary text color and inset from the right edge by
            // the form inner padding.
            Image(
                painter = painterResource(id = R.drawable.icon_detail),
                contentDescription = null,
                colorFilter = ColorFilter.tint(Theme.colors.textSecondary),
                modifier = Modifier.padding(end = dimensionResource(id = R.dimen.form_inner_padding))
            )
        }
    }
}
