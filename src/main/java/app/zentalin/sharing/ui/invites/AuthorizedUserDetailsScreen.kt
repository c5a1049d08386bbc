/*
 * Shows one authorized user of sharing, lets their selected calendars and read permissions be
 * edited and saved, and lets sharing with them be stopped after a confirmation.
 * AuthorizedUserDetailsScreen builds the view model for the given id, collects its UI state and
 * navigation events, and draws Content only once the state is Content. Content turns each tap into
 * an AuthorizedUserDetailsUiEvent passed to handleUiEvent, so edits, saving, stopping and clearing
 * errors all go through the view model. Loading flags, change tracking and the error message come
 * from the state, while the stop-sharing dialog's visibility is kept locally in Content.
 */
package app.zentalin.sharing.ui.invites

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import app.zentalin.sharing.domain.models.AuthorizedUserId
import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.InitialsBubble
import app.zentalin.common.ui.components.SmallActionButton
import app.zentalin.common.ui.components.bars.EditFooter
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.bars.rememberDiscardChangesState
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.dialog.OkMessageDialog
import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.appModuleInstance
import app.zentalin.sharing.ui.invites.create.SharePermissionSelection

@Composable
fun AuthorizedUserDetailsScreen(
    userId: AuthorizedUserId,
    onClose: () -> Unit
) {
    // viewModel() returns the instance already stored for the current owner, so the initializer
    // runs only the first time and userId is read only when the instance is first created.
    val viewModel: AuthorizedUserDetailsViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                AuthorizedUserDetailsViewModel.Factory.create(
                    appModule = appModuleInstance,
                    userId = userId,
                )
            }
        }
    )
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates arriving in the background are picked up on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Null is the starting value, so the effect below does nothing until the first real event
    // arrives.
    val navEvent by viewModel.navEvents.collectAsStateWithLifecycle(null)

    // The effect restarts only when the collected value changes, so the same event emitted twice
    // in a row calls onClose just once.
    LaunchedEffect(navEvent) {
        when (navEvent) {
            AuthorizedUserDetailsNavigationEvent.NavigateBack -> onClose()
            null -> Unit
        }
    }

    // The local val shadows the delegated property so the is-check can smart-cast it, and the
    // Initial state draws nothing until content is loaded.
    when (val uiState = uiState) {
        is AuthorizedUserDetailsUiState.Content -> Content(
            content = uiState,
            onEvent = viewModel::handleUiEvent,
            onClose = onClose,
        )
        AuthorizedUserDetailsUiState.Initial -> {}
    }
}

@Composable
private fun Content(
    content: AuthorizedUserDetailsUiState.Content,
    onEvent: (AuthorizedUserDetailsUiEvent) -> Unit,
    onClose: () -> Unit,
) {
    // The context is captured here because the save and stop-sharing events carry it to the view
    // model.
    val context = LocalContext.current
    // The dialog flag uses remember rather than rememberSaveable, so it survives recomposition but
    // resets to closed when the activity is recreated.
    var showStopSharingDialog by remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    PreventBottomSheetDraggingWhenScrolling(scrollState)
    // One discard-changes state, built from hasChanged, is shared by the header and the footer so
    // both act on the same unsaved-changes status.
    val discardChangesState = rememberDiscardChangesState(content.hasChanged)

    // Done appears only when hasChanged is true and is enabled only while editingUser keeps at
    // least one calendar id, so unticking every calendar leaves it disabled.
    Scaffold(
        topBar = {
            NavigationHeader(
                title = stringResource(R.string.authorized_user_details_title),
                discardChangesState = discardChangesState,
            )
        },
        bottomBar = {
            EditFooter(
                showDone = content.hasChanged,
                doneLoading = content.doneLoading,
                doneEnabled = content.editingUser.calendarIds.isNotEmpty(),
                state = discardChangesState,
                onClick = { onEvent(AuthorizedUserDetailsUiEvent.SaveChanges(context)) },
            )
        },
        containerColor = Theme.colors.backgroundSecondary,
    ) { paddings ->
        CenteredColumn(
            Modifier
                .verticalScroll(scrollState)
                .padding(paddings)
                .padding(horizontal = Theme.dimens.contentPadding),
            Modifier,
        ) {
            // The bubble's initials and hex colour both come straight from the state.
            InitialsBubble(
                initials = content.initials,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 30.dp),
                colorHex = content.color,
            )

            // softWrap is false and maxLines is 1, so a long name is cut with an ellipsis instead
            // of wrapping.
            Text(
                text = content.fullName,
                style = Theme.types.display,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(vertical = 15.dp),
            )
            // Selections are read from editingUser and every toggle is only sent as an event, so
            // the checkboxes change only when the view model publishes a new state.
            SharePermissionSelection(
                jobs = content.jobs,
                calendars = content.calendars,
                selectedCalendarIds = content.editingUser.calendarIds,
                onToggleCalendar = { id -> onEvent(AuthorizedUserDetailsUiEvent.ToggleCalendarId(id)) },
                selectedPermissions = content.editingUser.readPermissions,
                onTogglePermission = { onEvent(AuthorizedUserDetailsUiEvent.TogglePermission(it)) }
            )
            // The user's full name is filled into the description string.
            Text(
                text = stringResource(
                    R.string.authorized_user_details_shared_items_description,
                    content.fullName,
                ),
                style = Theme.types.detail,
                color = Theme.colors.textGray,
                modifier = Modifier
                    .padding(top = Theme.dimens.smallContentPadding)
                    .padding(Theme.dimens.contentPadding),
            )
            // The button only opens the confirmation dialog, and its spinner follows
            // stopSharingLoading from the state.
            SmallActionButton(
                text = stringResource(R.string.authorized_user_details_stop_sharing),
                isLoading = content.stopSharingLoading,
                onClick = { showStopSharingDialog = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 25.dp, bottom = 30.dp),
                containerColor = Theme.colors.buttonDestructive,
            )

            // Confirming first hides the dialog and then sends StopSharingConfirmed, while Cancel
            // and an outside dismiss only hide it.
            MessageDialog(
                visible = showStopSharingDialog,
                message = stringResource(
                    R.string.authorized_user_details_stop_sharing_message,
                    content.fullName,
                ),
                title = stringResource(R.string.authorized_user_details_stop_sharing),
                buttons = listOf(
                    MessageDialogButton(
                        text = stringResource(R.string.authorized_user_details_stop_sharing),
                        textColor = Theme.colors.textWhite,
                        backgroundColor = Theme.colors.buttonDestructive,
                        action = {
                            showStopSharingDialog = false
                            onEvent(AuthorizedUserDetailsUiEvent.StopSharingConfirmed(context))
                        }
                    ),
                    MessageDialogButton(
                        text = stringResource(R.string.Cancel),
                        textColor = Theme.colors.textPrimary,
                        backgroundColor = Theme.colors.buttonGray,
                        action = { showStopSharingDialog = false }
                    ),
                ),
                onDismiss = { showStopSharingDialog = false }
            )

            // The dialog shows whenever errorMessage is not null and stays up until the state
            // clears it, because OK only sends ClearErrorMessage and the empty string is used only
            // while the dialog is hidden.
            OkMessageDialog(
                content.errorMessage != null,
                stringResource(R.string.oops),
                content.errorMessage ?: "",
                onOk = { onEvent(AuthorizedUserDetailsUiEvent.ClearErrorMessage) }
            )
        }
    }
}
