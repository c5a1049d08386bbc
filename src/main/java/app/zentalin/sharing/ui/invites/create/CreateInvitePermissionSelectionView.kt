/*
 * Builds the invite-creation step where the user picks which shift and event calendars to share
 * and whether notes are included. All selection state comes in through CreateInviteUiState.Setup,
 * and every toggle goes back out as a CreateInviteUiEvent, so these composables hold no selection
 * of their own. A checkmark changes only when a new setup arrives. The Continue button sends the
 * user either to a notification-permission step or straight to the share overview.
 * SharePermissionSelection draws the two calendar cards and the notes switch, and it uses
 * ShareCalendarItem for each calendar row.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.getCalendarColor
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.color.toComposeColor
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.ZentalinCheckbox
import app.zentalin.common.ui.components.ZentalinSwitch
import app.zentalin.common.ui.components.bars.FooterContainer
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardHeadline
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.areNotificationsEnabled
import app.zentalin.sharing.domain.CalendarSharingPermission

@Composable
internal fun CreateInvitePermissionSelectionView(
    setup: CreateInviteUiState.Setup,
    handleUiEvent: (CreateInviteUiEvent) -> Unit,
    controller: NavController,
) {
    val context = LocalContext.current

    val scrollState = rememberScrollState()
    // The same scrollState is handed to this helper and to the column's verticalScroll below, so
    // both observe one scroll position.
    PreventBottomSheetDraggingWhenScrolling(scrollState)
    Scaffold(topBar = {}, bottomBar = {
        FooterContainer {
            // Continue is enabled only while at least one calendar id is selected. For example,
            // turning on only the notes switch leaves the button disabled.
            ActionButton(
                text = stringResource(R.string.Continue),
                enabled = setup.selectedCalendarIds.isNotEmpty(),
                modifier = Modifier.padding(horizontal = Theme.dimens.contentPadding),
                onClick = {
                    // Ask for notifications first, unless the user already declined them
                    if (context.areNotificationsEnabled().not() && setup.didDenyNotificationsBefore.not()) {
                        // This route does not pop anything, so this screen stays on the back stack
                        // beneath the notification step. With notifications off but
                        // didDenyNotificationsBefore true, the else branch runs instead.
                        controller.navigate(CreateInviteSheetNavRoute.NotificationPermission)
                    } else {
                        controller.navigate(CreateInviteSheetNavRoute.ShareOverview) {
                            // inclusive = true also removes SelectPermissions itself, so pressing
                            // back from ShareOverview does not return to this selection screen.
                            popUpTo(CreateInviteSheetNavRoute.SelectPermissions::class) {
                                inclusive = true
                            }
                        }
                    }
                },
            )
        }
    }, containerColor = Theme.colors.backgroundSecondary) { paddingValues ->
        CenteredColumn(
            contentModifier = Modifier.verticalScroll(scrollState),
            modifier = Modifier.padding(paddingValues)
                .padding(Theme.dimens.contentPadding),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = Theme.dimens.contentPadding),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Theme.dimens.mediumContentPadding),
            ) {
                Icon(
                    painter = painterResource(R.drawable.icon_share_calendar_for_invite),
                    contentDescription = null,
                    tint = Theme.colors.buttonIllustration,
                )
                Text(
                    text = stringResource(R.string.create_invite_permission_question),
                    style = Theme.types.display,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                )
            }
            Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))
            // Both callbacks only wrap the id or permission in an event. Whether the item is added
            // or removed is decided by whatever handles the event, not here.
            SharePermissionSelection(
                jobs = setup.jobs,
                calendars = setup.calendars,
                selectedCalendarIds = setup.selectedCalendarIds,
                onToggleCalendar = { calendarId ->
                    handleUiEvent(CreateInviteUiEvent.ToggleCalendarId(calendarId))
                },
                selectedPermissions = setup.selectedPermissions,
                onTogglePermission = { permission ->
                    handleUiEvent(CreateInviteUiEvent.TogglePermission(permission))
                },
            )
            Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))
            Text(
                text = stringResource(R.string.create_invite_permission_info),
                style = Theme.types.normal,
                color = Theme.colors.textGray,
                modifier = Modifier.padding(
                    horizontal = Theme.dimens.contentPadding,
                    vertical = Theme.dimens.smallContentPadding,
                ),
            )
        }
    }
}

/**
 * Stateless. Jobs render under the Shifts headline and calendars under Events, but both are
 * checked against the single selectedCalendarIds list. A CalendarId present in both lists would
 * therefore show as checked in both places and toggle both at once.
 */
@Composable
internal fun SharePermissionSelection(
    jobs: List<Calendar>,
    calendars: List<Calendar>,
    selectedCalendarIds: List<CalendarId>,
    onToggleCalendar: (CalendarId) -> Unit,
    selectedPermissions: List<CalendarSharingPermission>,
    onTogglePermission: (CalendarSharingPermission) -> Unit,
) {
    SectionCardHeadline(stringResource(R.string.Shifts))
    SectionCard {
        for (job in jobs) {
            ShareCalendarItem(
                headline = job.name,
                checked = job.calendarId in selectedCalendarIds,
                onClick = { onToggleCalendar(job.calendarId) },
                color = job.getCalendarColor()?.toComposeColor() ?: Theme.colors.imageSecondary,
            )
            // A divider follows every row, including the last one in the card.
            SectionCardItemDivider()
        }
    }

    Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))

    SectionCardHeadline(stringResource(R.string.Events))
    // An empty calendars list still draws the headline and an empty card.
    SectionCard {
        for (calendar in calendars) {
            ShareCalendarItem(
                headline = calendar.name,
                checked = calendar.calendarId in selectedCalendarIds,
                color = calendar.color.toComposeColor(),
                onClick = { onToggleCalendar(calendar.calendarId) },
            )
            SectionCardItemDivider()
        }
    }

    Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))
    // Two spacers give a double gap here, setting off the notes card, which has no headline of its
    // own.
    Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))

    SectionCard {
        // The row click and the switch both send the same TogglePermission(NOTES) event.
        // onCheckedChange ignores the new value it receives, so the result always depends on
        // whether NOTES is currently in selectedPermissions.
        SectionCardItem(
            text = stringResource(R.string.Notes),
            onClick = { onTogglePermission(CalendarSharingPermission.NOTES) },
            trailing = {
                ZentalinSwitch(
                    checked = selectedPermissions.contains(CalendarSharingPermission.NOTES),
                    onCheckedChange = { onTogglePermission(CalendarSharingPermission.NOTES) },
                )
            },
        )
    }
}

/**
 * One row per calendar. The same onClick is wired to both the row and its checkbox, so tapping
 * either fires a single toggle.
 */
@Composable
internal fun ShareCalendarItem(
    headline: String,
    checked: Boolean,
    onClick: () -> Unit,
    color: Color,
    modifier: Modifier = Modifier,
) {
    SectionCardItem(
        text = headline,
        modifier = modifier,
        onClick = onClick,
        trailing = {
            ZentalinCheckbox(
                checked = checked,
                tint = color,
                onClick = onClick,
            )
        },
    )
}
