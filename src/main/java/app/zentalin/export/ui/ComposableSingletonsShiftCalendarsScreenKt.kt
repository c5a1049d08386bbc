/*
 * Holds the composable lambdas used by the shift calendars screen as single shared instances: a
 * navigation header titled with the shift calendars string, a back footer, a trailing detail icon,
 * and a private preview. The preview builds a ShiftCalendarsUiState from PreviewData with one job
 * whose id keys four template rows. It then renders that state through ShiftCalendarsScreenContent
 * with a no-op callback.
 */
package app.zentalin.export.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.zentalin.R
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.ui.components.bars.BackFooter
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme

internal object ComposableSingletonsShiftCalendarsScreenKt {
    internal val navigationHeader: @Composable () -> Unit = {
        NavigationHeader(
            title = stringResource(
               R.string.shift_calendars
            )
        )
    }
    internal val backFooter: @Composable () -> Unit = {
        BackFooter()
    }
    /**
     * Runs inside a row; the icon has no content description and uses the theme's secondary image
     * tint.
     */
    internal val detailIcon: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(
                R.drawable.icon_detail
            ),
            contentDescription = null,
            tint = Theme.colors.imageSecondary
        )
    }
    /**
     * The four rows cover the export hint on the none calendar, a named account calendar with its
     * own color, an all-day export, and an all-day export with a long title to check the
     * layout holds.
     */
    private val preview: @Composable () -> Unit = {
        val mockData = PreviewData
        val jobList = listOf(mockData.jobCalendar)
        val jobId = mockData.jobCalendar.calendarId
        val templateList = listOf(
            ShiftCalendarsUiState.TemplateWithTargetCalendar(
                template = mockData.Template,
                targetCalendar = EventCalendar.noneCalendar(context = (LocalContext.current)),
                default = true
            ),
            ShiftCalendarsUiState.TemplateWithTargetCalendar(
                template = mockData.Template,
                targetCalendar = EventCalendar(
                    id = "1",
                    accountName = "user@mail.example",
                    name = "user@mail.example",
                    accountType = "google",
                    color = Color.Magenta.toArgb()
                ),
                default = false
            ),
            ShiftCalendarsUiState.TemplateWithTargetCalendar(
                template = mockData.Template.copy(allDay = true),
                targetCalendar = EventCalendar.noneCalendar(context = (LocalContext.current)),
                default = false
            ),
            ShiftCalendarsUiState.TemplateWithTargetCalendar(
                template = mockData.Template.copy(
                    allDay = true,
                    title = "This may be a long text. Should not brak ui",
                ),
                targetCalendar = EventCalendar.noneCalendar(context = (LocalContext.current)),
                default = false
            )
        )
        val uiState = ShiftCalendarsUiState(
            jobs = jobList,
            templates = mapOf(
                Pair(jobId, templateList)
            )
        )
        ShiftCalendarsScreenContent(uiState, {})
    }
}
