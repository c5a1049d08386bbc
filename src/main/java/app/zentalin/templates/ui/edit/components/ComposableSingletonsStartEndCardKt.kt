package app.zentalin.templates.ui.edit.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import app.zentalin.templates.ui.edit.EditTemplateUiState

/**
 * Holds the composable lambdas for StartEndCard and its preview. Each is created once and reused
 * on every composition.
 */
object `ComposableSingletons$StartEndCardKt` {
  private val `lambda$_1595434163`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(-1595434163,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-1595434163, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$StartEndCardKt.lambda$-1595434163.<anonymous> (StartEndCard.kt:166)")
      }
      // lambda$1114096850 is declared below. It is read only when this body runs at composition,
      // after the object's initialisers are done.
      SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0f, 0.0f, null,
          `lambda$1114096850`, composer, 12582912, 127)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function2<Composer, Int, Unit>

  private val `lambda$1114096850`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(1114096850,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(1114096850, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$StartEndCardKt.lambda$1114096850.<anonymous> (StartEndCard.kt:167)")
      }
      // The preview state uses fixed PreviewData template values, so the card renders without real
      // input.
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
      // The remembered no-op handler is passed in, so StartEndCard sees the same callback on every
      // recomposition.
      StartEndCardKt.StartEndCard(uiState, callback as Function1<EditTemplateUiEvent, Unit>, PaddingKt.padding_3ABfNKs(Modifier.Companion,
          Dp.constructor_impl(20.0f)), composer, EditTemplateUiState.`$stable` or 0x1b0, 0)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function2<Composer, Int, Unit>

  /**
   * Shows one target string inside AnimatedContent with default text styling and wrapping.
   */
  internal val `lambda$_1603824687`: Function4<AnimatedContentScope, String, Composer, Int, Unit> =
      ComposableLambdaKt.composableLambdaInstance(-1603824687, false, { AnimatedContent: AnimatedContentScope,
      targetState: String, composer: Composer, changed: Int ->
    var dirty = changed
    // Mark whether the displayed text differs from the last composition
    if((dirty and 0x30) == 0) {
      dirty = dirty or (if(composer.changed(targetState)) 32 else 16)
    }
    // The body is skipped only when dirty and 0x91 equals 144, that is, the string unchanged (16),
    // bit 0x80 set and force bit clear. For example, 0x90 skips and 0xA0 runs.
    if(composer.shouldExecute((dirty and 0x91) != 144, dirty and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-1603824687, dirty, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$StartEndCardKt.lambda$-1603824687.<anonymous> (StartEndCard.kt:94)")
      }
      // (dirty shr 3) and 0xe moves targetState's change bits into Text's first-argument slot. For
      // example, 32 becomes 4.
      TextKt.Text_Nvy7gAk(targetState, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0,
          false, 0, 0, null,
          null, composer, (dirty shr 3) and 0xe, 0, 262142)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function4<AnimatedContentScope, String, Composer, Int, Unit>

  /**
   * Second animated text of the card. Its skip rules and argument handling match the lambda above.
   */
  internal val `lambda$285677882`: Function4<AnimatedContentScope, String, Composer, Int, Unit> =
      ComposableLambdaKt.composableLambdaInstance(285677882, false, { AnimatedContent: AnimatedContentScope, targetState: String, composer: Composer,
      changed: Int ->
    var dirty = changed
    // Mark whether the displayed text differs from the last composition
    if((dirty and 0x30) == 0) {
      dirty = dirty or (if(composer.changed(targetState)) 32 else 16)
    }
    // Same test as above: dirty = 0x90 skips and dirty = 0xA0 (string changed) runs the body.
    if(composer.shouldExecute((dirty and 0x91) != 144, dirty and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(285677882, dirty, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$StartEndCardKt.lambda$285677882.<anonymous> (StartEndCard.kt:120)")
      }
      TextKt.Text_Nvy7gAk(targetState, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0,
          false, 0, 0, null,
          null, composer, (dirty shr 3) and 0xe, 0, 262142)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function4<AnimatedContentScope, String, Composer, Int, Unit>
}
