/*
 * Holds the calendar menu's composable lambdas as single values in one object, so the menu and its
 * previews reuse the same instance of each. The two section headers take scope receivers so they
 * can be handed straight to lazy list items or animated visibility blocks. The three previews
 * render CalendarMenuContent with shared preview state and empty callbacks.
 */
package app.zentalin.calendar.ui.menu

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.calendar.ui.AndroidCalendarsUiState
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme

// Composable lambdas shared by the calendar menu and its previews.
internal object ComposableSingletonsCalendarMenuContent {

  /**
   * The LazyItemScope receiver lets this lambda serve directly as a lazy list item's content.
   */
  internal val sharedCalendarsSectionHeader: @Composable LazyItemScope.() -> Unit = {
      CalendarMenuSectionHeader(stringResource(R.string.calendar_menu_shared_calendars_title))
  }

  /**
   * The AnimatedVisibilityScope receiver lets this header serve as AnimatedVisibility content, so
   * it shows and hides with that block.
   */
  internal val myDeviceSectionHeader: @Composable AnimatedVisibilityScope.() -> Unit = {
      CalendarMenuSectionHeader(stringResource(R.string.calendar_menu_my_device))
  }

  /**
   * A null content description keeps the tag out of accessibility.
   */
  internal val proTag: @Composable () -> Unit = {
      Image(painterResource(R.drawable.tag_pro), null, Modifier.width(42.dp))
  }

  /**
   * Both icons are decorative, with no content description, and use the theme's secondary image
   * tint.
   */
  internal val shareIcon: @Composable () -> Unit = {
      Icon(painterResource(R.drawable.icon_share), null, tint = Theme.colors.imageSecondary)
  }

  internal val detailIcon: @Composable () -> Unit = {
      Icon(painterResource(R.drawable.icon_detail), null, tint = Theme.colors.imageSecondary)
  }

  internal val androidCalendarsPreview: @Composable () -> Unit = {
      CalendarMenuContent(CalendarMenuPreviewUiState, {}, PreviewData.androidCalendarState, {})
  }

  /**
   * This preview and the next differ only in the Boolean passed to NoPermission.
   */
  internal val noPermissionWithFlagPreview: @Composable () -> Unit = {
      CalendarMenuContent(CalendarMenuPreviewUiState, {}, AndroidCalendarsUiState.NoPermission(true), {})
  }

  internal val noPermissionWithoutFlagPreview: @Composable () -> Unit = {
      CalendarMenuContent(CalendarMenuPreviewUiState, {}, AndroidCalendarsUiState.NoPermission(false), {})
  }
}
