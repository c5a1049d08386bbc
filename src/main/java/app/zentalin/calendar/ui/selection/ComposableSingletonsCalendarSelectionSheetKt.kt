/*
 * Holds composable lambdas as singleton properties, built once on first access. The private one
 * renders CalendarSelectionSheetContent with a one-calendar list, the sample Android calendar
 * state and no-op callbacks. The internal ones supply a header titled from a string resource, a 42
 * dp pro tag image for a row, and an add-calendar icon.
 */
package app.zentalin.calendar.ui.selection

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.ui.AndroidCalendarsUiEvent
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme

@Suppress("ObjectPropertyNaming")
object `ComposableSingletons$CalendarSelectionSheetKt` {
    private var `lambda-578631820`: @Composable () -> Unit = @Composable {
        val uiState = CalendarSelectionUiState(
            calendars = listOf(PreviewData.eventCalendar)
        )
        val s = PreviewData.androidCalendarState
        // This is the same calendar as the only list entry, so the listed calendar is also the
        // selected one.
        val selectedCalendar = PreviewData.eventCalendar
        // Android calendar events, selection and creation are all dropped, so no callback from
        // this content has any effect.
        val onAction: (AndroidCalendarsUiEvent) -> Unit = {}
        val onSelect: (Calendar) -> Unit = {}
        val onCreate: () -> Unit = {}
        CalendarSelectionSheetContent(uiState = uiState, androidCalendarState = s, onAction = onAction, selectedCalendar = selectedCalendar, onSelect = onSelect, onCreate = onCreate)
    }

    internal var `lambda-1117463377`: @Composable () -> Unit = @Composable {
        val title: String = stringResource(R.string.Calendars)
        NavigationHeader(title)
    }

    internal var `lambda-201936448`: @Composable (RowScope.() -> Unit) = @Composable {
        val modifier4: Modifier = Modifier.width(42.dp)
        Image(
            painter = painterResource(R.drawable.tag_pro),
            contentDescription = null,
            modifier = modifier4,
        )
    }

    /**
     * Start padding and tint are read from Theme during composition, so they follow whichever
     * theme is active; the null description leaves the icon unannounced by accessibility services.
     */
    internal var `lambda-2035064975`: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.icon_add_calendar),
            contentDescription = null,
            modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
            tint = Theme.colors.textPrimary,
        )
    }
}
