/*
 * Holds the fixed composable lambdas the event title sheet reuses: a label for the
 * show-past-events button, a headline for the past-events list and an item divider with an icon.
 * Each lambda is built once, when the object is first accessed, and is handed out by an internal
 * getter, so every caller receives the same instance. A further lambda renders
 * EventTitleSheetContent with a sample state, two preview events and no-op callbacks.
 */
package app.zentalin.event.ui.title

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import app.zentalin.R
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.compose.SectionCardHeadline
import app.zentalin.common.ui.compose.SectionCardItemDividerWithIcon
import app.zentalin.common.ui.compose.tableMaxWidth
import app.zentalin.common.ui.theme.Theme
import app.zentalin.event.domain.models.Event

/**
 * Composable lambdas of the event title sheet, held as singletons.
 */
@Suppress("unused", "ktlint")
public object ComposableSingletonsEventTitleSheet {
  /**
   * Runs in the button's RowScope, and the label is resolved through stringResource during
   * composition, so no text is fixed when the object is created.
   */
  private var showPastEventsButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      stringResource(R.string.title_view_show_past_events),
      color = Theme.colors.textSecondary,
      fontWeight = FontWeight.Companion.Medium,
      textAlign = TextAlign.Companion.Center,
      style = Theme.types.detail,
    )
    Unit
  }

  /**
   * Returns the stored reference instead of building a new lambda, so two calls give equal values.
   */
  internal fun getShowPastEventsButtonLabel(): @Composable RowScope.() -> Unit = showPastEventsButtonLabel

  /**
   * The LazyItemScope receiver means this is used as an item block inside a lazy list, with its
   * width capped by tableMaxWidth.
   */
  private var pastEventsHeadline: @Composable LazyItemScope.() -> Unit = {
    SectionCardHeadline(
      stringResource(R.string.title_view_past_events),
      Modifier.tableMaxWidth(),
    )
    Unit
  }

  /**
   * Returns the same stored headline lambda on every call.
   */
  internal fun getPastEventsHeadline(): @Composable LazyItemScope.() -> Unit = pastEventsHeadline

  /**
   * This lambda has no receiver scope, so any composable slot can accept it.
   */
  private var itemDividerWithIcon: @Composable () -> Unit = {
    SectionCardItemDividerWithIcon()
    Unit
  }

  /**
   * Returns the one divider instance held above.
   */
  internal fun getItemDividerWithIcon(): @Composable () -> Unit = itemDividerWithIcon

  // Preview content of the title sheet with two sample past events.
  private var previewContent: @Composable () -> Unit = {
    val data = EventTitleUiState(
      title = "Dentist",
      canCommit = true,
      hasChanges = true,
      showsAutocompleteList = true,
      showsPastEventsButton = false,
      pastEvents = listOf(PreviewData.event, PreviewData.event),
    )
    val onUiEvent = remember<(EventTitleUiEvent) -> Unit> { { _ -> } }
    val onText = remember<(String) -> Unit> { { _ -> } }
    val onPastEvent = remember<(Event) -> Unit> { { _ -> } }
    EventTitleSheetContent(
      data,
      onUiEvent,
      onText,
      onPastEvent,
    )
    Unit
  }
}
