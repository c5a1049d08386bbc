/*
 * Holds composable lambdas for the Android calendars sheet. Three private ones render
 * AndroidCalendarsSheetContent with a no-op callback: one with the preview calendar list state,
 * and two with NoPermission, passed false and true. An internal RowScope lambda draws the tag_pro
 * image.
 */
package app.zentalin.calendar.ui.selection

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.calendar.ui.AndroidCalendarsUiState
import app.zentalin.common.ui.compose.PreviewData

/**
 * Each lambda is a val of a singleton object, so it is built once, when the object is first
 * accessed, and every caller reuses that same instance.
 */
object `ComposableSingletons$AndroidCalendarsSheetKt` {
  // Preview content with a list of calendars
  private val `lambda$837916376`: @Composable () -> Unit = {
    AndroidCalendarsSheetContent(
      PreviewData.androidCalendarState,
      {},
    )
  }

  // Preview content without calendar permission
  private val `lambda$156490440`: @Composable () -> Unit = {
    AndroidCalendarsSheetContent(
      AndroidCalendarsUiState.NoPermission(false),
      {},
    )
  }

  // Preview content without calendar permission, flag set
  private val `lambda$386048125`: @Composable () -> Unit = {
    AndroidCalendarsSheetContent(
      AndroidCalendarsUiState.NoPermission(true),
      {},
    )
  }

  /**
   * As a RowScope extension, this can only go where row content is expected. The image is fixed at
   * 42 dp wide, and its null content description marks it as decorative for accessibility
   * services.
   */
  internal val `lambda$-362498273`: @Composable RowScope.() -> Unit = {
    Image(
      painter = painterResource(id = R.drawable.tag_pro),
      contentDescription = null,
      modifier = Modifier.width(width = 42.dp),
    )
  }
}
