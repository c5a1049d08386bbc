/*
 * Works out an owner name for a widget footer and draws it. widgetOwnerFooter reads one snapshot
 * of both own and shared calendars. It keeps those whose selection id is in the widget's Zentalin
 * set and yields a name only when they all share one owner. WidgetOwnerFooterText shows that name
 * as a single centred line in a muted colour.
 */
package app.zentalin.common.ui.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.text.Text

import app.zentalin.R
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.common.ui.widget.settings.WidgetCalendarConfig
import app.zentalin.sharing.domain.SharedCalendarRepository

import kotlinx.coroutines.flow.first

// Returns the owner's name when all selected Zentalin calendars belong to a single owner.
internal suspend fun widgetOwnerFooter(
    selection: WidgetCalendarConfig.Selection,
    calendarRepository: CalendarRepository,
    sharedCalendarRepository: SharedCalendarRepository,
): String? {
    // A selection without custom calendars never gets a footer.
    if (!selection.customCalendars) return null
    // Any selected device calendar suppresses the footer, whatever Zentalin calendars are also
    // selected.
    if (selection.androidCalendarIds.isNotEmpty()) return null
    // first() takes only the current value of each flow, so the result is computed once per call
    // and does not follow later changes; matching uses the id built by zentalinSelectionId from
    // calendar id and owner id.
    val visible = (
        calendarRepository.observeCalendarsNotDeleted().first() +
            sharedCalendarRepository.observeSharedCalendars().first()
        ).filter { calendar ->
        WidgetCalendarConfig.zentalinSelectionId(
            calendarId = calendar.calendarId,
            ownerUserId = calendar.ownerUserId,
        ) in selection.zentalinCalendarIds
    }
    // toSet().singleOrNull() gives null both when nothing matched and when several owners remain:
    // owners {A, A} give A, {A, B} give null.
    val ownerId = visible.map { it.ownerUserId }.toSet().singleOrNull() ?: return null
    // An owner id missing from getOwnerUsers() also yields null, so no footer shows.
    return sharedCalendarRepository.getOwnerUsers().firstOrNull { it.userId == ownerId }?.name
}

@Composable
internal fun WidgetOwnerFooterText(
    ownerName: String,
    modifier: GlanceModifier = GlanceModifier,
) {
    val context = LocalContext.current
    Box(
        modifier = modifier.fillMaxWidth().padding(horizontal = 15.dp),
        contentAlignment = Alignment.Center,
    ) {
        // maxLines = 1 keeps a long name on one line, and dayNightColor picks the light or dark
        // secondary colour.
        Text(
            text = ownerName,
            style = widgetMediumTextStyle(
                color = dayNightColor(
                    context,
                    R.color.widget_text_secondary_light,
                    R.color.widget_text_secondary_dark,
                ),
                fontSize = 12.sp,
            ),
            maxLines = 1,
        )
    }
}
