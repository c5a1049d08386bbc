package app.zentalin.templates.ui.edit.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import app.zentalin.templates.ui.edit.EditTemplateUiState

/**
 * Holds the composable lambdas for StartEndCard and its preview. Each is created once and reused
 * on every composition.
 */
object ComposableSingletonsStartEndCardKt {
  private val previewSurface: @Composable () -> Unit = {
      // previewCard is declared below. It is read only when this body runs at composition,
      // after the object's initialisers are done.
      Surface(content = previewCard)
  }

  private val previewCard: @Composable () -> Unit = {
      // The preview state uses fixed PreviewData template values, so the card renders without real
      // input.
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
      // The remembered no-op handler is passed in, so StartEndCard sees the same callback on every
      // recomposition.
      StartEndCard(uiState, callback, Modifier.padding(20.dp))
  }

  /**
   * Shows one target string inside AnimatedContent with default text styling and wrapping.
   */
  internal val startText: @Composable AnimatedContentScope.(String) -> Unit = { targetState ->
      Text(targetState)
  }

  /**
   * Second animated text of the card, the same as the lambda above.
   */
  internal val endText: @Composable AnimatedContentScope.(String) -> Unit = { targetState ->
      Text(targetState)
  }
}
