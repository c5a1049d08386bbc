/*
 * Renders the calendar side-drawer menu as one scrolling card. The card holds a PDF export
 * section, the user's job calendars, their event calendars, shared calendars grouped by owner, and
 * calendars read from the device's Android calendar provider. All data comes in through
 * CalendarMenuUiState and AndroidCalendarsUiState. Every tap is passed back as a
 * CalendarMenuUiEvent or AndroidCalendarsUiEvent through the handler lambdas, so nothing is
 * toggled locally and the new state has to come back in before a change shows. New and existing
 * calendars are edited in EditCalendarActivity through activity-result launchers, and a shared
 * owner's details open through showOwnerUserDetails.
 */
package app.zentalin.calendar.ui.menu

import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.toOwnerUserId
import app.zentalin.calendar.ui.AndroidCalendarsUiEvent
import app.zentalin.calendar.ui.AndroidCalendarsUiState
import app.zentalin.calendar.ui.components.AndroidCalendarsNoPermissionView
import app.zentalin.calendar.ui.detail.showOwnerUserDetails
import app.zentalin.calendar.ui.edit.EditCalendarActivity
import app.zentalin.common.ui.DrawerContext
import app.zentalin.common.ui.color.toComposeColor
import app.zentalin.common.ui.components.ZentalinCheckbox
import app.zentalin.common.ui.components.animatedButtonColorAsState
import app.zentalin.common.ui.compose.dropShadow
import app.zentalin.common.ui.compose.elevatedBorder
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.launchSlideIn
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.Constants

/**
 * Sample state for previews. The three job calendars differ only by calendarId, which keeps their
 * LazyColumn keys unique. One owner is fully selected (10 of 10, so it shows no subtitle) and one
 * is partly selected (5 of 10, so the count subtitle appears).
 */
val CalendarMenuPreviewUiState = CalendarMenuUiState(
    myJobs = listOf(
        PreviewData.jobCalendar,
        PreviewData.jobCalendar.copy(calendarId = CalendarId("2")),
        PreviewData.jobCalendar.copy(calendarId = CalendarId("3")),
    ),
    myCalendars = listOf(PreviewData.eventCalendar),
    ownerUsers = listOf(
        CalendarMenuUiState.OwnerUser(
            userId = "abc".toOwnerUserId(),
            name = "Alex Sample",
            color = Constants.COLORS_SHARED_CALENDARS[0],
            selected = true,
            selectedCalendarCount = 10,
            totalCalendarCount = 10
        ),
        CalendarMenuUiState.OwnerUser(
            userId = "def".toOwnerUserId(),
            name = "Jamie Example",
            color = Constants.COLORS_SHARED_CALENDARS[1],
            selected = true,
            selectedCalendarCount = 5,
            totalCalendarCount = 10
        ),
    )
)

/**
 * Builds the menu card. Items are added to the LazyColumn in on-screen order: PDF header and row,
 * jobs header and jobs, calendars header and calendars, the shared header and owners, then either
 * the permission prompt or the device calendars.
 */
@Composable
fun CalendarMenuContent(
    uiState: CalendarMenuUiState,
    handleUiEvent: (CalendarMenuUiEvent) -> Unit,
    androidCalendarsUiState: AndroidCalendarsUiState,
    handleAndroidCalendarsUiEvent: (AndroidCalendarsUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // This is null when the composable is not hosted in an activity, so every handler that needs
    // an activity checks it first and otherwise ignores the tap.
    val activity = LocalActivity.current
    val context = LocalContext.current
    // Tapping outside the card closes the drawer only when the host activity implements
    // DrawerContext; otherwise the backdrop tap does nothing.
    val drawerContext = LocalActivity.current as? DrawerContext

    // With a Unit key the reload runs once each time the menu enters composition, not on every
    // recomposition, so reopening the drawer reloads the device calendars again.
    LaunchedEffect(Unit) {
        handleAndroidCalendarsUiEvent(AndroidCalendarsUiEvent.ReloadCalendars)
    }

    // The result callback is empty, so whatever the editor returns is ignored here; a created or
    // edited calendar only appears once it reaches uiState.
    val launcher = rememberLauncherForActivityResult(EditCalendarActivity.Contract()) {}

    // Remembered so the backdrop keeps the same interaction source across recompositions;
    // indication = null below means the backdrop shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // The clickable comes before the 68.dp top padding, so the padded strip above the card is also
    // part of the area that closes the drawer.
    Box(
        modifier = modifier
            .navigationBarsPadding()
            .statusBarsPadding()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { drawerContext?.closeDrawer() }
            )
            .padding(
                top = 68.dp
            )
    ) {
        // This is a separate source from the backdrop's, so presses on the card are tracked on
        // their own.
        val cardInteractionSource = remember { MutableInteractionSource() }

        // The card itself swallows clicks so they don't close the drawer
        Box(
            modifier = Modifier
                .dropShadow(Theme.shadows.default, Theme.shapes.bigCardShape)
                .clickable(
                    interactionSource = cardInteractionSource,
                    indication = null,
                    onClick = {}
                )
                .padding(end = 7.dp)
                .elevatedBorder(Theme.shapes.bigCardShape)
                .clip(Theme.shapes.bigCardShape)
                .background(Theme.colors.backgroundCard.copy(alpha = 0.95f))
        ) {
            // Clipping and the translucent background are applied on the card Box before this
            // list, so rows scroll inside the rounded card. The top content padding is zero, so
            // the first header sits at the card's top edge.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = Theme.dimens.tinyContentPadding,
                    top = 0.dp,
                    end = Theme.dimens.tinyContentPadding,
                    bottom = Theme.dimens.contentPadding,
                ),
            ) {
                // The PDF section header carries a slider button that sends OpenDisplayOptions
                // with the hosting activity.
                item {
                    CalendarMenuSectionHeader(
                        title = stringResource(R.string.pdf_export),
                        trailingContent = {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(22.dp))
                                    .clickable(role = Role.Button) {
                                        // With no activity the tap is dropped and no event is
                                        // sent.
                                        if (activity != null) {
                                            handleUiEvent(CalendarMenuUiEvent.OpenDisplayOptions(activity))
                                        }
                                    }
                                    .padding(
                                        horizontal = Theme.dimens.mediumContentPadding,
                                        vertical = Theme.dimens.smallContentPadding
                                    )
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.icon_slider),
                                    contentDescription = null,
                                    tint = Theme.colors.imageSecondary
                                )
                            }
                        },
                    )
                    // Print/Share Button
                }

                item {
                    // This reads LocalActivity again inside the item scope, shadowing the outer
                    // activity, and passes it on as-is.
                    val activity = LocalActivity.current
                    PDFExportItem(
                        onClick = {
                            handleUiEvent(CalendarMenuUiEvent.OpenPdfExport(activity))
                        }
                    )
                }

                // The jobs header's add button opens the editor with calendarId = null and type
                // Job. When canCreateNewJob is false the button is disabled, its tint is dimmed
                // and its content description is cleared (see AddCalendarButton).
                item {
                    CalendarMenuSectionHeader(
                        title = stringResource(R.string.calendar_my_jobs),
                        trailingContent = {
                            AddCalendarButton(
                                onClick = {
                                    launcher.launchSlideIn(
                                        context,
                                        EditCalendarActivity.Params(
                                            calendarId = null,
                                            type = CalendarType.Job
                                        )
                                    )
                                },
                                contentDescription = stringResource(R.string.calendar_add_job),
                                enabled = uiState.canCreateNewJob,
                            )
                        },
                    )
                }

                // Keys use the "calendar_" prefix, which the event calendars below also use.
                // LazyColumn keys must be unique across the whole list, so a calendar id may
                // appear in only one of myJobs and myCalendars; for example, id "2" becomes the
                // key "calendar_2".
                items(
                    uiState.myJobs,
                    key = { "calendar_${it.calendarId}" },
                ) { calendar ->
                    CalendarMenuItem(
                        calendar = calendar,
                        handleUiEvent = handleUiEvent,
                    )
                }

                // Unlike the jobs header, this add button has no enabled flag, so creating an
                // Event calendar is always offered.
                item {
                    CalendarMenuSectionHeader(
                        title = stringResource(R.string.calendar_my_calendars),
                        trailingContent = {
                            AddCalendarButton(
                                onClick = {
                                    launcher.launchSlideIn(
                                        context,
                                        EditCalendarActivity.Params(
                                            calendarId = null,
                                            type = CalendarType.Event
                                        )
                                    )
                                },
                                contentDescription = stringResource(R.string.calendar_add_calendar),
                            )
                        },
                    )
                }

                items(
                    uiState.myCalendars,
                    key = { "calendar_${it.calendarId}" },
                ) { calendar ->
                    CalendarMenuItem(
                        calendar = calendar,
                        handleUiEvent = handleUiEvent,
                    )
                }

                // Only show the shared calendars header if there is at least one owner user
                if (uiState.ownerUsers.isNotEmpty()) {
                    item {
                        CalendarMenuSectionHeader(
                            title = stringResource(R.string.calendar_menu_shared_calendars)
                        )
                    }
                }

                // The "owner_" prefix keeps owner keys apart from calendar keys even when a user
                // id and a calendar id have the same text. With an empty ownerUsers this adds no
                // rows, matching the hidden header above.
                items(
                    uiState.ownerUsers,
                    key = { "owner_${it.userId}" },
                    contentType = { "sharedCalendar" },
                ) { user ->
                    OwnerUserMenuItem(
                        ownerUser = user,
                        handleUiEvent = handleUiEvent,
                    )
                }

                // NoPermission adds a single prompt item. Calendars expands into many items
                // through androidCalendarsSection.
                when (androidCalendarsUiState) {
                    is AndroidCalendarsUiState.NoPermission -> {
                        item {
                            AndroidCalendarsNoPermissionView(
                                permission = androidCalendarsUiState,
                                handleUiEvent = handleAndroidCalendarsUiEvent,
                            )
                        }
                    }

                    is AndroidCalendarsUiState.Calendars -> {
                        // An extension on LazyListScope, so the device calendars are added
                        // straight into this list instead of a nested scrolling container.
                        androidCalendarsSection(
                            uiState = androidCalendarsUiState,
                            handleUiEvent = handleAndroidCalendarsUiEvent,
                        )
                    }
                }
            }
        }
    }
}

/**
 * One row for a domain Calendar. Tapping the row or the checkbox sends CalendarSelectedChanged
 * with the opposite of the current selected flag, and the trailing ellipsis opens the editor for
 * this calendar. The call below goes to the title-and-slots overload of CalendarMenuItem, not back
 * to this function.
 */
@Composable
fun CalendarMenuItem(
    calendar: Calendar,
    handleUiEvent: (CalendarMenuUiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current

    // Each row registers its own launcher; as in the menu, the result is ignored.
    val launcher = rememberLauncherForActivityResult(EditCalendarActivity.Contract()) {}

    CalendarMenuItem(
        modifier = modifier,
        title = calendar.name,
        onClick = {
            handleUiEvent(
                CalendarMenuUiEvent.CalendarSelectedChanged(
                    calendarId = calendar.calendarId,
                    selected = !calendar.selected,
                )
            )
        },
        leadingIcon = {
            ZentalinCheckbox(
                checked = calendar.selected,
                onClick = {
                    handleUiEvent(
                        CalendarMenuUiEvent.CalendarSelectedChanged(
                            calendarId = calendar.calendarId,
                            selected = !calendar.selected,
                        )
                    )
                },
                tint = calendar.color.toComposeColor(),
            )
        },
        trailingIcon = {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(22.dp))
                    .clickable(role = Role.Button) {
                        // Passes the existing calendarId and its type, where the header add
                        // buttons pass null for a new calendar.
                        launcher.launchSlideIn(
                            context,
                            EditCalendarActivity.Params(
                                calendarId = calendar.calendarId,
                                type = calendar.type,
                            )
                        )
                    }
                    .padding(
                        horizontal = Theme.dimens.mediumContentPadding,
                        vertical = Theme.dimens.smallContentPadding
                    )
            ) {
                Icon(
                    painter = painterResource(R.drawable.icon_ellipse_circle),
                    contentDescription = null,
                    tint = Theme.colors.imageSecondary
                )
            }

        },
        startPadding = 0.dp,
        endPadding = 0.dp,
    )

}

/**
 * Add button used in the section headers. The enabled flag controls the click, the tint and the
 * accessibility label together.
 */
@Composable
private fun AddCalendarButton(
    onClick: () -> Unit,
    contentDescription: String,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Shadows the parameter, so a disabled button has no content description and is not announced
    // as an action it cannot perform.
    val contentDescription = if (enabled) contentDescription else null

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(22.dp))
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .padding(
                horizontal = Theme.dimens.mediumContentPadding,
                vertical = Theme.dimens.smallContentPadding,
            )
    ) {
        // The tint moves between the enabled and disabled colors through
        // animatedButtonColorAsState, and reading .value recomposes the icon as the color changes.
        val tint = animatedButtonColorAsState(Theme.colors.textPrimary, enabled)
        Icon(
            painter = painterResource(R.drawable.icon_add_calendar),
            contentDescription = contentDescription,
            tint = tint.value
        )
    }
}

/**
 * Adds the device-calendar part of the list: phone calendars first, then one group per Google
 * account, then one group per other account, each group being a header item followed by its
 * calendars.
 */
private fun LazyListScope.androidCalendarsSection(
    uiState: AndroidCalendarsUiState.Calendars,
    handleUiEvent: (AndroidCalendarsUiEvent) -> Unit,
) {
    // The header is always added as an item, even when there are no phone calendars.
    // AnimatedVisibility only shows or hides it, with animation, as myPhoneCalendars changes
    // between empty and non-empty.
    item {
        AnimatedVisibility(
            visible = uiState.myPhoneCalendars.isNotEmpty()
        ) {
            CalendarMenuSectionHeader(
                title = stringResource(R.string.calendar_my_android_calendars)
            )
        }
    }

    // The key is the calendar's string form, and contentType lets rows be reused across all
    // device-calendar groups.
    items(
        uiState.myPhoneCalendars,
        key = { it.toString() },
        contentType = { "androidCalendar" }
    ) { androidCalendar ->
        AndroidCalendarMenuItem(
            calendar = androidCalendar,
            handleUiEvent = handleUiEvent,
            calendars = uiState,
        )
    }

    // Each destructured (account, calendars) entry yields a header titled with the literal
    // "Google", with the account as subtitle. Headers here get no key, so LazyColumn falls back to
    // their position.
    for ((account, calendars) in uiState.googleCalendars) {
        item {
            CalendarMenuSectionHeader(
                title = "Google",
                subtitle = account,
            )
        }

        // The key is the calendar's hashCode, so it changes whenever any field that feeds hashCode
        // changes.
        items(
            calendars,
            key = { it.hashCode() },
            contentType = { "androidCalendar" }
        ) { androidCalendar ->
            AndroidCalendarMenuItem(
                calendar = androidCalendar,
                handleUiEvent = handleUiEvent,
                calendars = uiState,
            )
        }
    }

    // For the remaining accounts the account name itself becomes the header title, with no
    // subtitle.
    for ((otherAccount, calendars) in uiState.calendars) {
        item {
            CalendarMenuSectionHeader(
                title = otherAccount
            )
        }

        items(
            calendars,
            key = { it.hashCode() },
            contentType = { "androidCalendar" }
        ) { androidCalendar ->
            AndroidCalendarMenuItem(
                calendar = androidCalendar,
                handleUiEvent = handleUiEvent,
                calendars = uiState,
            )
        }
    }
}

/**
 * A device-calendar row. The checkbox shows a calendar as selected only when hasPro is true and
 * its id is in selectedCalendars. Taps send UpdateCalendarSelected, which carries no target value,
 * so deciding the new state is left to the handler.
 */
@Composable
private fun AndroidCalendarMenuItem(
    calendar: Calendar,
    handleUiEvent: (AndroidCalendarsUiEvent) -> Unit,
    calendars: AndroidCalendarsUiState.Calendars,
    modifier: Modifier = Modifier,
) {
    val activity = LocalActivity.current

    // For example, with hasPro = false and the id in selectedCalendars, selected is false and
    // every box stays unchecked.
    val selected = calendars.hasPro && calendars.selectedCalendars.contains(calendar.calendarId.value)

    CalendarMenuItem(
        modifier = modifier,
        title = calendar.name,
        onClick = {
            if (activity != null) {
                // The event needs the activity, so a tap made without one is dropped.
                handleUiEvent(AndroidCalendarsUiEvent.UpdateCalendarSelected(
                    calendarId = calendar.calendarId.value,
                    activity = activity,
                ))
            }
        },
        leadingIcon = {
            ZentalinCheckbox(
                checked = selected,
                onClick = {
                    if (activity != null) {
                        // The checkbox sends the same event as the row, so both trigger the same
                        // update.
                        handleUiEvent(AndroidCalendarsUiEvent.UpdateCalendarSelected(
                            calendarId = calendar.calendarId.value,
                            activity = activity,
                        ))
                    }
                },
                tint = calendar.color.toComposeColor(),
            )
        },
        trailingIcon = if (!calendars.hasPro) {
            {
                // The pro icon appears only for users without pro. With pro the trailing slot is
                // null and the row shows no trailing content.
                Icon(
                    painter = painterResource(R.drawable.icon_pro),
                    contentDescription = null,
                    tint = Theme.colors.imageSecondary
                )
            }
        } else {
            null
        },
    )
}

/**
 * The print and share row: a printer icon, and a row tap that calls onClick. The trailing ellipsis
 * has its own click area, separate from the row's onClick.
 */
@Composable
private fun PDFExportItem(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    CalendarMenuItem(
        modifier = modifier,
        title = stringResource(R.string.calendar_menu_print_and_share_title),
        onClick = onClick,
        leadingIcon = {
            Icon(
                painter = painterResource(R.drawable.icon_printer),
                contentDescription = null,
                tint = Theme.colors.imageSecondary
            )
        },
        trailingIcon = {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(22.dp))
                    .clickable(role = Role.Button) {

                    }
                    .padding(
                        horizontal = Theme.dimens.mediumContentPadding,
                        vertical = Theme.dimens.smallContentPadding
                    )
            ) {
                Icon(
                    painter = painterResource(R.drawable.icon_ellipse_circle),
                    contentDescription = null,
                    tint = Theme.colors.imageSecondary
                )
            }
        },
    )
}

/**
 * A shared-calendar owner row. The row and the checkbox send UpdateOwnerUserSelected with the
 * opposite of ownerUser.selected, the ellipsis opens the owner's details, and a subtitle appears
 * only when some but not all of the owner's calendars are selected.
 */
@Composable
fun OwnerUserMenuItem(
    ownerUser: CalendarMenuUiState.OwnerUser,
    handleUiEvent: (CalendarMenuUiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val activity = LocalActivity.current

    // The description is formatted on every composition with the selected and total counts,
    // whether or not it ends up shown.
    val description = stringResource(
        R.string.calendar_menu_shared_selected_description,
        ownerUser.selectedCalendarCount,
        ownerUser.totalCalendarCount,
    )

    // Recomputed only when a count changes. Examples: 0 of 10 gives null, 10 of 10 gives null, 12
    // of 10 gives null, and 5 of 10 shows the description.
    val subtitle = remember(ownerUser.selectedCalendarCount, ownerUser.totalCalendarCount) {
        if (ownerUser.selectedCalendarCount == 0
            || ownerUser.selectedCalendarCount == ownerUser.totalCalendarCount
            || ownerUser.selectedCalendarCount > ownerUser.totalCalendarCount
        ) {
            null
        } else {
            description
        }
    }

    // As in the domain calendar row, the inverted selected value is read from the composed state:
    // a selected owner sends false.
    CalendarMenuItem(
        modifier = modifier,
        title = ownerUser.name,
        onClick = {
            handleUiEvent(CalendarMenuUiEvent.UpdateOwnerUserSelected(
                ownerUserId = ownerUser.userId,
                selected = !ownerUser.selected,
            ))
        },
        subtitle = subtitle,
        leadingIcon = {
            ZentalinCheckbox(
                checked = ownerUser.selected,
                onClick = {
                    handleUiEvent(CalendarMenuUiEvent.UpdateOwnerUserSelected(
                        ownerUserId = ownerUser.userId,
                        selected = !ownerUser.selected,
                    ))
                },
                tint = ownerUser.color.toComposeColor(),
            )
        },
        trailingIcon = {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(22.dp))
                    .clickable(role = Role.Button) {
                        // Opens the details with this owner's id prefilled; with no hosting
                        // activity the tap does nothing.
                        if (activity != null) {
                            showOwnerUserDetails(
                                prefilledUserId = ownerUser.userId,
                                hostActivity = activity,
                            )
                        }
                    }
                    .padding(
                        horizontal = Theme.dimens.mediumContentPadding,
                        vertical = Theme.dimens.smallContentPadding
                    )
            ) {
                Icon(
                    painter = painterResource(R.drawable.icon_ellipse_circle),
                    contentDescription = null,
                    tint = Theme.colors.imageSecondary
                )
            }
        },
        startPadding = 0.dp,
        endPadding = 0.dp,
    )
}
