/*
 * Renders the settings screen for the default calendar from a Content UI state, and sends every
 * user action back through handleUiEvent instead of changing state itself. Two checkable rows
 * switch shift and event display, sync texts appear only when an account exists, and the list of
 * people with access appears only when it is non-empty. The system back gesture, the header back
 * button and the footer cancel all send the same CloseScreen event. When this content leaves
 * composition, a read event for the authorized users is sent.
 */
package app.zentalin.calendar.ui.detail.default_

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.calendar.domain.Calendar
import app.zentalin.calendar.domain.toOwnerUserId
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.ZentalinCheckbox
import app.zentalin.common.ui.components.bars.BackFooter
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardHeadline
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.Constants
import app.zentalin.event.domain.models.EventType
import app.zentalin.sharing.ui.components.AuthorizedUsersSectionCard
import app.zentalin.sharing.ui.invites.list.AuthorizedUserDetailsRoute
import app.zentalin.sharing.ui.invites.list.mangeInvitesPreviewContentUiState

@Composable
fun DefaultCalendarDetailsContent(
    uiState: DefaultCalendarDetailsUiState.Content,
    handleUiEvent: (DefaultCalendarDetailsUiEvent) -> Unit,
    navController: NavController,
) {
    // Keyed on Unit, so the effect starts once per entry into composition and is not restarted on
    // recomposition. Its onDispose runs when this content leaves composition, so
    // SendAuthorizedUsersRead is sent after the user has had the list on screen.
    DisposableEffect(Unit) {
        onDispose {
            handleUiEvent(DefaultCalendarDetailsUiEvent.SendAuthorizedUsersRead)
        }
    }

    // Routes the system back gesture into CloseScreen, so it exits the same way as the header and
    // footer buttons instead of relying on default back handling.
    BackHandler {
        handleUiEvent(DefaultCalendarDetailsUiEvent.CloseScreen)
    }

    Scaffold(containerColor = Theme.colors.backgroundSecondary, topBar = {
        NavigationHeader(
            title = stringResource(R.string.calendar_menu_my_calendar_title),
            onBack = {
                handleUiEvent(DefaultCalendarDetailsUiEvent.CloseScreen)
            },
        )
    }, bottomBar = {
        BackFooter(
            onCancel = {
                handleUiEvent(DefaultCalendarDetailsUiEvent.CloseScreen)
            },
        )
    }, content = { contentPadding ->
        CenteredColumn(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(contentPadding)
                .padding(horizontal = Theme.dimens.contentPadding),
        ) {
            Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))

            SectionCard {
                // Each checkbox reads its state from editingCalendar.selectedEventTypes, and a
                // click only sends ToggleEventType. The box changes only when a new uiState
                // arrives. For example, if the set is {Shift}, this row shows checked, and tapping
                // it sends ToggleEventType(Shift).
                SectionCardItem(
                    title = stringResource(R.string.show_shifts),
                    height = SectionCardItemHeight.Smaller,
                    onClick = {
                        handleUiEvent(DefaultCalendarDetailsUiEvent.ToggleEventType(EventType.Shift))
                    },
                    trailingContent = {
                        ZentalinCheckbox(uiState.editingCalendar.selectedEventTypes.contains(EventType.Shift))
                    },
                )

                SectionCardItemDivider()

                SectionCardItem(
                    title = stringResource(R.string.show_events),
                    height = SectionCardItemHeight.Smaller,
                    onClick = {
                        handleUiEvent(DefaultCalendarDetailsUiEvent.ToggleEventType(EventType.Event))
                    },
                    trailingContent = {
                        ZentalinCheckbox(uiState.editingCalendar.selectedEventTypes.contains(EventType.Event))
                    },
                )
            }
            Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))
            // Sync status and last sync date are shown only when the user has an account. The
            // 42.dp gap below them is added only in that case as well.
            if (uiState.hasAccount) {
                Text(
                    modifier = Modifier.align(alignment = Alignment.CenterHorizontally,),
                    text = uiState.syncStatusText,
                    style = Theme.types.detail,
                    color = Theme.colors.textGray,
                )
                Text(
                    modifier = Modifier.align(alignment = Alignment.CenterHorizontally,),
                    text = uiState.lastSyncDateText,
                    style = Theme.types.detail,
                    color = Theme.colors.textGray,
                )
                Spacer(modifier = Modifier.height(42.dp))
            }
            // The headline and card are skipped entirely for an empty list. The card is read-only
            // (isEditable = false). Each user shown is reported through AuthorizedUserSeen, while
            // a click navigates directly with navController to that user's details by userId,
            // bypassing handleUiEvent.
            if (!uiState.authorizedUsers.isEmpty()) {
                SectionCardHeadline(
                    text = stringResource(R.string.invites_list_people_with_access),
                )
                AuthorizedUsersSectionCard(
                    authorizedUsers = uiState.authorizedUsers,
                    isEditable = false,
                    onUserSeen = {
                        handleUiEvent(DefaultCalendarDetailsUiEvent.AuthorizedUserSeen(it))
                    },
                    onUserClick = {
                        navController.navigate(AuthorizedUserDetailsRoute(it.userId))
                    },
                )
                Spacer(modifier = Modifier.height(42.dp))
            }
        }
    })
}

/**
 * Sample state for previews, with an account, two sync texts and the preview list of authorized
 * users. It takes index 1 of COLORS_SHARED_CALENDARS, so that list must hold at least two entries.
 */
private val DefaultCalendarDetailsUiStatePreview = DefaultCalendarDetailsUiState.Content(
    hasAccount = true,
    editingCalendar = Calendar.createDefaultCalendar().copy(
        ownerUserId = "abc".toOwnerUserId(),
        name = "Jane Doe",
        colorString = Constants.COLORS_SHARED_CALENDARS[1],
    ),
    authorizedUsers = mangeInvitesPreviewContentUiState.authorizedUsers,
    syncStatusText = "Sync Status: Active",
    lastSyncDateText = "Last Sync: 24.12.2024 16:00",
)
