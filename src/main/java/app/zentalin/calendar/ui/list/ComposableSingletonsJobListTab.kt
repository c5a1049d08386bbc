/*
 * Keeps the job list tab's fixed composable pieces as properties of a singleton object, so each
 * lambda is built once and shared by every caller. The three icon lambdas are internal, and the
 * two preview lambdas are private, one wrapping the other.
 */
package app.zentalin.calendar.ui.list

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme

object ComposableSingletonsJobListTab {

    /**
     * It needs a RowScope receiver, so it can only fill row-shaped slots; the null content
     * description marks the detail icon as decorative for accessibility services.
     */
    internal val lambda1054606536: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.icon_detail),
            contentDescription = null,
            tint = Theme.colors.imageSecondary,
        )
    }

    /**
     * Shows the large job icon at a fixed 28 dp, tinted with the primary text color.
     */
    internal val lambda1785187092: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.icon_job_large),
            contentDescription = null,
            tint = Theme.colors.textPrimary,
            modifier = Modifier.size(28.dp),
        )
    }

    /**
     * Shows the add icon with the same 28 dp size and tint as the job icon, so the two match.
     */
    internal val lambda261638523: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.icon_add),
            contentDescription = null,
            tint = Theme.colors.textPrimary,
            modifier = Modifier.size(28.dp),
        )
    }

    // Preview content: the job list with two sample calendars.
    private val lambda1459568390: @Composable (PaddingValues) -> Unit = {
        JobListTabContent(
            JobListUiState(
                listOf(
                    PreviewData.jobCalendar,
                    PreviewData.jobCalendar.copy(
                        id = CalendarId("other"),
                    )
                )
            ),
            eventHandler = { },
        )
    }

    /**
     * Puts the sample job list inside a Scaffold with the secondary background color, which passes
     * its content padding on to lambda1459568390.
     */
    private val lambda2144886359: @Composable () -> Unit = {
        Scaffold(
            containerColor = Theme.colors.backgroundSecondary,
            content = lambda1459568390,
        )
    }
}
