/*
 * Holds composable lambdas as object fields so each one is created once and reused. One draws an
 * 18dp clipped circle filled with the color that the animated content passes in. The other three
 * render SharedCalendarDetailsContent from sharedCalendarDetailsUiStatePreview with an event
 * callback that ignores every SharedCalendarDetailsUiEvent.
 */
package app.zentalin.calendar.ui.detail.shared

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsSharedCalendarDetailsContentKt {
  // Round color dot shown inside the animated color swatch
  internal val `lambda$1431610162`: @Composable AnimatedContentScope.(Color) -> Unit =
    { color: Color ->
      Box(modifier = Modifier.clip(CircleShape).size(18.dp).background(color = color))
    }

  /**
   * Shows the preview state unchanged; the callback only returns Unit, so the content renders with
   * no event handling behind it.
   */
  private val `lambda$-955843646`: @Composable () -> Unit =
    {
        SharedCalendarDetailsContent(sharedCalendarDetailsUiStatePreview,
            {
        `it`: SharedCalendarDetailsUiEvent ->
        Unit
      })
    }

  /**
   * Takes the same arguments as the lambda above, so it renders the same content.
   */
  private val `lambda$-547516344`: @Composable () -> Unit =
    {
        SharedCalendarDetailsContent(sharedCalendarDetailsUiStatePreview,
            {
        `it`: SharedCalendarDetailsUiEvent ->
        Unit
      })
    }

  /**
   * copy keeps every other preview field and replaces only errorMessage, so the content renders
   * with an error text present.
   */
  private val `lambda$-1434180662`: @Composable () -> Unit =
    {
        SharedCalendarDetailsContent(sharedCalendarDetailsUiStatePreview.copy(
            errorMessage = "Some error message"), {
        `it`: SharedCalendarDetailsUiEvent ->
        Unit
      })
    }
}
