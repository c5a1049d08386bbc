package app.zentalin.templates.ui.edit.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.templates.ui.edit.EditTemplateUiEvent

/**
 * Holds the composable lambdas for TitleIconCard and its preview. Each is created once and shared
 * across compositions.
 */
object `ComposableSingletons$TitleIconCardKt` {
  private val `lambda$_1186214484`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(-1186214484,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-1186214484, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$TitleIconCardKt.lambda$-1186214484.<anonymous> (TitleIconCard.kt:178)")
      }
      // lambda$1523316529 is declared below. The reference is read only at composition, after the
      // object is fully initialised.
      SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0f, 0.0f, null,
          `lambda$1523316529`, composer, 12582912, 127)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function2<Composer, Int, Unit>

  private val `lambda$1523316529`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(1523316529,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(1523316529, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$TitleIconCardKt.lambda$1523316529.<anonymous> (TitleIconCard.kt:179)")
      }
      // TitleIconCard takes the template itself, not a full EditTemplateUiState. The template
      // comes from PreviewData.
      val template = PreviewData.INSTANCE.getTemplate()
      // The preview ignores all UI events; the no-op handler is created once and remembered
      var callback = composer.rememberedValue()
      if(callback === Composer.Companion.Empty) {
        callback = { _: EditTemplateUiEvent -> }
        composer.updateRememberedValue(callback)
      }
      // The remembered no-op handler keeps the callback instance the same across recompositions.
      TitleIconCardKt.TitleIconCard(template, false, callback as Function1<EditTemplateUiEvent, Unit>, PaddingKt.padding_3ABfNKs(Modifier.Companion,
          Dp.constructor_impl(20.0f)), composer, 3504, 0)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function2<Composer, Int, Unit>

  internal val `lambda$764719379`: Function4<AnimatedContentScope, String, Composer, Int, Unit> =
      ComposableLambdaKt.composableLambdaInstance(764719379, false, { AnimatedContent: AnimatedContentScope, targetState: String, composer: Composer,
      changed: Int ->
    var dirty = changed
    // Mark whether the displayed text differs from the last composition
    if((dirty and 0x30) == 0) {
      dirty = dirty or (if(composer.changed(targetState)) 32 else 16)
    }
    // The body is skipped only when dirty and 0x91 equals 144: title unchanged (16), bit 0x80 set,
    // force bit clear. For example, 0x90 skips and 0xA0 runs.
    if(composer.shouldExecute((dirty and 0x91) != 144, dirty and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(764719379, dirty, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$TitleIconCardKt.lambda$764719379.<anonymous> (TitleIconCard.kt:110)")
      }
      // The title is kept to one line with soft wrap off and is cut with an ellipsis when it is
      // too long. (dirty shr 3) and 0xe passes the string's change bits, for example 32 gives 4.
      TextKt.Text_Nvy7gAk(targetState, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L,
          TextOverflow.Companion.getEllipsis_gIe3tQ8(), false, 1, 0, null, null, composer,
          (dirty shr 3) and 0xe, 24960, 241662)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function4<AnimatedContentScope, String, Composer, Int, Unit>
}
