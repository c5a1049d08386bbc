package app.zentalin.templates.ui.edit.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import app.zentalin.templates.ui.edit.EditTemplateUiState

/**
 * Holds the composable lambdas for LocationCard and its preview. Each is created once and reused
 * on every composition.
 */
object `ComposableSingletons$LocationCardKt` {
  private val `lambda$876743676`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(876743676,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(876743676, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$LocationCardKt.lambda$876743676.<anonymous> (LocationCard.kt:123)")
      }
      // lambda$1795431895 is declared below. It is read only when this body runs at composition,
      // after the object is fully initialised.
      SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0f, 0.0f, null,
          `lambda$1795431895`, composer, 12582912, 127)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function2<Composer, Int, Unit>

  internal val `lambda$_1847566670`: Function4<AnimatedContentScope, String, Composer, Int, Unit> =
      ComposableLambdaKt.composableLambdaInstance(-1847566670, false, { AnimatedContent: AnimatedContentScope,
      targetState: String, composer: Composer, changed: Int ->
    var dirty = changed
    // Mark whether the displayed text differs from the last composition
    if((dirty and 0x30) == 0) {
      dirty = dirty or (if(composer.changed(targetState)) 32 else 16)
    }
    // The body is skipped only when dirty and 0x91 equals 144: location string unchanged (16), bit
    // 0x80 set, force bit clear. A changed string sets 32, and then the body does not skip.
    if(composer.shouldExecute((dirty and 0x91) != 144, dirty and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-1847566670, dirty, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$LocationCardKt.lambda$-1847566670.<anonymous> (LocationCard.kt:83)")
      }
      // The location text is end-aligned and limited to one line with soft wrap off. When it does
      // not fit, it is cut with an ellipsis.
      TextKt.Text_Nvy7gAk(targetState, null, 0L, null, 0L, null, null, null, 0L, null,
          TextAlign.box_impl(TextAlign.Companion.getEnd_e0LSkKk()), 0L,
          TextOverflow.Companion.getEllipsis_gIe3tQ8(), false, 1, 0, null, null, composer, (dirty shr 3) and 0xe, 24960, 240638)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function4<AnimatedContentScope, String, Composer, Int, Unit>

  private val `lambda$1795431895`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(1795431895,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(1795431895, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$LocationCardKt.lambda$1795431895.<anonymous> (LocationCard.kt:124)")
      }
      val inputs = EditTemplateUiState.Inputs(false, null, false, null, false, false, false, 126,
          null)
      val uiState = EditTemplateUiState(false, PreviewData.INSTANCE.getTemplate(),
          PreviewData.INSTANCE.getTemplate(), inputs, null, true, false, false, false, false, 976,
          null)
      // The preview ignores all UI events; the no-op handler is created once and remembered
      var callback = composer.rememberedValue()
      if(callback === Composer.Companion.Empty) {
        callback = { _: EditTemplateUiEvent -> }
        composer.updateRememberedValue(callback)
      }
      // The remembered no-op handler is passed in, so LocationCard receives the same callback
      // instance on each recomposition.
      LocationCardKt.LocationCard(uiState, callback as Function1<EditTemplateUiEvent, Unit>, PaddingKt.padding_3ABfNKs(Modifier.Companion,
          Dp.constructor_impl(20.0f)), composer, EditTemplateUiState.`$stable` or 0x1b0, 0)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      // Reached when changed has its low two bits equal to 2 and the force bit clear. The previous
      // preview output stays as it is.
      composer.skipToGroupEnd()
    }
  }) as Function2<Composer, Int, Unit>
}
