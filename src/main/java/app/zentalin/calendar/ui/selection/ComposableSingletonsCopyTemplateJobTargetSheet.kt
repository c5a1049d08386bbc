/*
 * Provides composable lambdas for the copy-template job target sheet: a job icon, an add-calendar
 * icon, and a private preview. The preview renders CopyTemplateJobTargetSheetContent with no-op
 * callbacks and a state listing two job calendars. The second calendar is a copy of the first with
 * its own CalendarId and name, so the two rows differ in both identity and label.
 */
package app.zentalin.calendar.ui.selection

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme

object `ComposableSingletons$CopyTemplateJobTargetSheetKt` {
  /**
   * The job icon is styled like the add-calendar icon below: start padding and tint come from
   * Theme, and it has no content description.
   */
  internal val `lambda$1448649977`: @Composable () -> Unit = {
    Icon(
      painter = painterResource(id = R.drawable.icon_job_small),
      contentDescription = null,
      modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
      tint = Theme.colors.textPrimary,
    )
  }

  /**
   * This draws the same add-calendar drawable, padding and tint as the selection sheet's icon, but
   * as a separate lambda instance owned by this object.
   */
  internal val `lambda$-412147621`: @Composable () -> Unit = {
    Icon(
      painter = painterResource(id = R.drawable.icon_add_calendar),
      contentDescription = null,
      modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
      tint = Theme.colors.textPrimary,
    )
  }

  // Preview content with two job calendars
  private val `lambda$-552774147`: @Composable () -> Unit = {
    val state = CopyTemplateJobTargetUiState(
      listOf(
        PreviewData.jobCalendar,
        PreviewData.jobCalendar.copy(
          id = CalendarId("abc"),
          name = "Second Job",
        ),
      ),
    )
    CopyTemplateJobTargetSheetContent(
      state,
      {},
      {},
    )
  }
}
