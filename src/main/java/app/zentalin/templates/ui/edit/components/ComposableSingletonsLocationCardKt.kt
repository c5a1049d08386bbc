package app.zentalin.templates.ui.edit.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import app.zentalin.templates.ui.edit.EditTemplateUiState

/**
 * Holds the composable lambdas for LocationCard and its preview. Each is created once and reused
 * on every composition.
 */
object ComposableSingletonsLocationCardKt {
  private val previewSurface: @Composable () -> Unit = {
      // previewCard is declared below. It is read only when this body runs at composition,
      // after the object is fully initialised.
      Surface(content = previewCard)
  }

  internal val locationText: @Composable AnimatedContentScope.(String) -> Unit = { targetState ->
      // The location text is end-aligned and limited to one line with soft wrap off. When it does
      // not fit, it is cut with an ellipsis.
      Text(
          targetState,
          textAlign = TextAlign.End,
          overflow = TextOverflow.Ellipsis,
          softWrap = false,
          maxLines = 1,
      )
  }

  private val previewCard: @Composable () -> Unit = {
      val inputs = EditTemplateUiState.Inputs(autoAbbr = false)
      val uiState = EditTemplateUiState(
          isInitialTemplate = false,
          original = PreviewData.Template,
          edit = PreviewData.Template,
          inputs = inputs,
          showApplyTimeChanges = true,
      )
      // The preview ignores all UI events; the no-op handler is created once and remembered
      val callback = remember { { _: EditTemplateUiEvent -> } }
      // The remembered no-op handler is passed in, so LocationCard receives the same callback
      // instance on each recomposition.
      LocationCard(uiState, callback, Modifier.padding(20.dp))
  }
}
