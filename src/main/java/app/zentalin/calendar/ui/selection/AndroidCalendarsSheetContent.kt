/*
 * Renders the device calendar sheet: a header above a scrolling column whose content depends on
 * the state. NoPermission hands the state and the event callback to the permission view. Calendars
 * shows the pro tag when hasPro is false, then sections for the phone calendars, each Google
 * account and each other account entry. Every section is a title plus a card of checkbox rows. A
 * tap on a row or on its box sends UpdateCalendarSelected with the current activity and the
 * calendar id.
 */
package app.zentalin.calendar.ui.selection

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.ui.AndroidCalendarsUiEvent
import app.zentalin.calendar.ui.AndroidCalendarsUiState
import app.zentalin.calendar.ui.components.AndroidCalendarsNoPermissionView
import app.zentalin.common.ui.color.toComposeColor
import app.zentalin.common.ui.components.ZentalinCheckbox
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.theme.Theme

/**
 * Device calendars grouped as in the calendar menu: phone calendars, Google accounts, then the
 * other accounts. Without pro the pro tag is shown and a tap opens the paywall (through the view
 * model).
 */
@Composable
internal fun AndroidCalendarsSheetContent(
    uiState: AndroidCalendarsUiState,
    onUiEvent: (AndroidCalendarsUiEvent) -> Unit,
) {
    // The header sits outside the scrolling column, so it stays in place while the calendar list
    // scrolls beneath it.
    Column {
        NavigationHeader(title = stringResource(R.string.Calendars))

        // Padding comes after verticalScroll, so it is part of the scrolled content. spacedBy puts
        // contentPadding between every child, including a section's title and its card.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(Theme.dimens.contentPadding),
            verticalArrangement = Arrangement.spacedBy(Theme.dimens.contentPadding),
        ) {
            when (uiState) {
                is AndroidCalendarsUiState.NoPermission -> {
                    AndroidCalendarsNoPermissionView(
                        permission = uiState,
                        handleUiEvent = onUiEvent,
                    )
                }

                is AndroidCalendarsUiState.Calendars -> {
                    // The tag image has no content description, so screen readers skip it.
                    if (!uiState.hasPro) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Image(
                                painter = painterResource(R.drawable.tag_pro),
                                contentDescription = null,
                                modifier = Modifier.width(42.dp),
                            )
                        }
                    }
                    // An empty phone list emits neither a title nor a card. The account loops
                    // below emit every entry they hold, even one with no calendars.
                    if (uiState.myPhoneCalendars.isNotEmpty()) {
                        AndroidCalendarsSection(
                            title = stringResource(R.string.calendar_my_android_calendars),
                            calendars = uiState.myPhoneCalendars,
                            uiState = uiState,
                            onUiEvent = onUiEvent,
                        )
                    }
                    // Each entry destructures into an account name, used as the section title, and
                    // its calendars. Google accounts always come before the other accounts.
                    uiState.googleCalendars.forEach { (account, calendars) ->
                        AndroidCalendarsSection(account, calendars, uiState, onUiEvent)
                    }
                    uiState.calendars.forEach { (account, calendars) ->
                        AndroidCalendarsSection(account, calendars, uiState, onUiEvent)
                    }
                }
            }
        }
    }
}

/**
 * Emits a title and a card as two siblings in the caller's Column and has no container of its own,
 * so the caller's spacing separates them.
 */
@Composable
private fun AndroidCalendarsSection(
    title: String,
    calendars: List<Calendar>,
    uiState: AndroidCalendarsUiState.Calendars,
    onUiEvent: (AndroidCalendarsUiEvent) -> Unit,
) {
    // Null when no activity hosts this composition. Taps then do nothing, because the event needs
    // an activity.
    val activity = LocalActivity.current
    Text(text = title, style = Theme.types.normal, color = Theme.colors.textSecondary)
    SectionCard {
        Column {
            calendars.forEach { calendar ->
                // Without pro every calendar shows unchecked, as in the calendar menu.
                val selected = uiState.hasPro && uiState.selectedCalendars.contains(calendar.calendarId.value)
                // One lambda serves both the row and the checkbox, so either tap sends exactly one
                // event for this calendar.
                val toggle = {
                    if (activity != null) {
                        onUiEvent(AndroidCalendarsUiEvent.UpdateCalendarSelected(activity, calendar.calendarId.value))
                    }
                }
                SectionCardItem(
                    text = calendar.name,
                    height = SectionCardItemHeight.Smaller,
                    onClick = toggle,
                    leadingIcon = {
                        ZentalinCheckbox(
                            checked = selected,
                            onClick = toggle,
                            tint = calendar.color.toComposeColor(),
                        )
                    },
                )
            }
        }
    }
}
