package app.zentalin.templates.ui.edit.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.templates.ui.edit.EditTemplateUiEvent

/**
 * Holds the composable lambdas for TitleIconCard and its preview. Each is created once and shared
 * across compositions.
 */
object ComposableSingletonsTitleIconCardKt {
  private val previewSurface: @Composable () -> Unit = {
      // previewCard is declared below. The reference is read only at composition, after the
      // object is fully initialised.
      Surface(content = previewCard)
  }

  private val previewCard: @Composable () -> Unit = {
      // TitleIconCard takes the template itself, not a full EditTemplateUiState. The template
      // comes from PreviewData.
      val template = PreviewData.Template
      // The preview ignores all UI events; the no-op handler is created once and remembered
      val callback = remember { { _: EditTemplateUiEvent -> } }
      // The remembered no-op handler keeps the callback instance the same across recompositions.
      TitleIconCard(template, false, false, callback, Modifier.padding(20.dp))
  }

  internal val titleText: @Composable AnimatedContentScope.(String) -> Unit = { targetState ->
      // The title is kept to one line with soft wrap off and is cut with an ellipsis when it is
      // too long.
      Text(targetState, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
  }
}
