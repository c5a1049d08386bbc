/*
 * Holds composable lambdas as singleton properties. A private one renders
 * CopyTemplateJobTargetSheetContent with two job calendars and no-op select and dismiss handlers.
 * Two internal ones draw an add-calendar icon and a small job icon, both with the same theme start
 * padding and text tint.
 */
package app.zentalin.calendar.ui.selection

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme

@Suppress("ObjectPropertyNaming")
object `ComposableSingletons$CopyTemplateJobTargetSheetKt` {
    private var `lambda-552774147`: @Composable () -> Unit = @Composable {
        // copy keeps every other field of the sample job calendar and changes only id and name,
        // giving two entries with distinct ids.
        val uiState = CopyTemplateJobTargetUiState(
            syncCalendars = listOf(
                PreviewData.jobCalendar,
                PreviewData.jobCalendar.copy(
                    id = CalendarId("abc"),
                    name = "Second Job",
                ),
            ),
        )
        val onSelect: (CalendarId) -> Unit = {}
        val onDismiss: () -> Unit = {}
        // onSelect and onDismiss are passed by position after the named uiState, so they bind to
        // the second and third parameters in that order.
        CopyTemplateJobTargetSheetContent(uiState = uiState, onSelect, onDismiss)
    }

    internal var `lambda-412147621`: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.icon_add_calendar),
            contentDescription = null,
            modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
            tint = Theme.colors.textPrimary,
        )
    }

    internal var `lambda-1448649977`: @Composable () -> Unit = @Composable {
        val modifier2: Modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding)
        Icon(
            painter = painterResource(R.drawable.icon_job_small),
            contentDescription = null,
            modifier = modifier2,
            tint = Theme.colors.textPrimary,
        )
    }
}
