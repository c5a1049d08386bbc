/*
 * Keeps composable lambdas for the calendar selection sheet: an add-calendar icon, the tag_pro
 * image for a row slot, and a private preview. The preview builds a CalendarSelectionUiState
 * holding one event calendar. It renders CalendarSelectionSheetContent with that state, the
 * Android calendar preview state, the same event calendar passed again on its own, and no-op
 * callbacks.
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
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme

object `ComposableSingletons$CalendarSelectionSheetKt` {
  /**
   * The tint and start padding come from Theme, so the icon follows the current theme's text
   * colour and spacing instead of the drawable's own colours. With no content description, it is
   * treated as decorative.
   */
  internal val `lambda$-2035064975`: @Composable () -> Unit = {
    Icon(
      painter = painterResource(id = R.drawable.icon_add_calendar),
      contentDescription = null,
      modifier = Modifier.padding(start = Theme.dimens.tinyContentPadding),
      tint = Theme.colors.textPrimary,
    )
  }

  /**
   * This is the same 42 dp wide tag_pro image as in the Android calendars sheet object, held here
   * as a separate instance for this sheet's row slot.
   */
  internal val `lambda$201936448`: @Composable RowScope.() -> Unit = {
    Image(
      painter = painterResource(id = R.drawable.tag_pro),
      contentDescription = null,
      modifier = Modifier.width(width = 42.dp),
    )
  }

  // Preview content with a single event calendar selected
  private val `lambda$578631820`: @Composable () -> Unit = {
    val state = CalendarSelectionUiState(
      listOf(
        PreviewData.eventCalendar,
      ),
    )
    CalendarSelectionSheetContent(
      state,
      PreviewData.androidCalendarState,
      {},
      PreviewData.eventCalendar,
      {},
      {},
    )
  }
}
