package app.zentalin.templates.ui.edit.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.PainterResources_androidKt
import androidx.compose.ui.res.StringResources_androidKt
import androidx.compose.ui.unit.Dp

import app.zentalin.R
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.AppModuleKt
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import app.zentalin.templates.ui.edit.EditTemplateUiState

/**
 * Holds the composable lambdas used by BreaksCard and its preview. Each one is created once, when
 * the object is first initialised, and the same instance is handed out on every composition.
 */
internal object `ComposableSingletons$BreaksCardKt` {
  /**
   * Plus icon drawn at 14 dp in the theme's secondary text colour. Its content description is
   * null, so accessibility services skip it.
   */
  internal val `lambda$918327923`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(918327923,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      // traceEventStart is paired with the traceEventEnd below. Both run only while a trace is
      // being recorded.
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(918327923, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$BreaksCardKt.lambda$918327923.<anonymous> (BreaksCard.kt:149)")
      }
      IconKt.Icon_ww6aTOc_2(PainterResources_androidKt.painterResource(R.drawable.icon_plus, composer, 0), null,
          SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(14.0f)),
          Theme.INSTANCE.getColors(composer, 6).getTextSecondary_0d7_KjU(), composer, Painter.`$stable` or 0x1b0, 0)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      // Reached when shouldExecute declines, for example when changed is 2 (low two bits equal 2,
      // force bit clear). The output from the last composition is kept as it was.
      composer.skipToGroupEnd()
    }
  }) as Function2<Composer, Int, Unit>

  internal val `lambda$_2087390260`: Function4<AnimatedContentScope, String, Composer, Int, Unit> =
      ComposableLambdaKt.composableLambdaInstance(-2087390260, false, { AnimatedContent: AnimatedContentScope,
      targetState: String, composer: Composer, changed: Int ->
    var dirty = changed
    // Mark whether the displayed text differs from the last composition
    if((dirty and 0x30) == 0) {
      // The targetState bits (0x30) are filled in only when the caller left them at zero. They
      // become 32 if the string changed and 16 if it is equal.
      dirty = dirty or (if(composer.changed(targetState)) 32 else 16)
    }
    // The body is skipped only when dirty and 0x91 equals 144 (0x90): string unchanged (16), bit
    // 0x80 set, force bit 0x01 clear. For example, dirty = 0x90 skips and dirty = 0xA0 runs.
    if(composer.shouldExecute((dirty and 0x91) != 144, dirty and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-2087390260, dirty, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$BreaksCardKt.lambda$-2087390260.<anonymous> (BreaksCard.kt:106)")
      }
      // Shifting right by 3 moves targetState's bits into the slot for Text's first argument. For
      // example, (32 shr 3) and 0xe = 4, and 16 gives 2.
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
   * Provides LocalAppModule with the app module instance, so BreaksCard can resolve it inside the
   * preview.
   */
  private val `lambda$_402233545`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(-402233545,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-402233545, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$BreaksCardKt.lambda$-402233545.<anonymous> (BreaksCard.kt:174)")
      }
      // lambda$_1581757449 is declared further down. Reading it here works because this body runs
      // only at composition, after the object's initialisers have finished. The same read outside
      // the lambda would see null.
      CompositionLocalKt.CompositionLocalProvider(AppModuleKt.getLocalAppModule().provides(AppModuleKt.getAppModuleInstance()), `lambda$_1581757449`,
          composer, 48)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function2<Composer, Int, Unit>

  internal val `lambda$_515073653`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(-515073653,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-515073653, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$BreaksCardKt.lambda$-515073653.<anonymous> (BreaksCard.kt:94)")
      }
      // Unlike the plus icon, the delete icon carries a content description, so accessibility
      // services announce it.
      IconKt.Icon_ww6aTOc_2(PainterResources_androidKt.painterResource(R.drawable.garbage, composer, 0),
          StringResources_androidKt.stringResource(R.string.delete_break, composer, 0), null, Theme.INSTANCE.getColors(composer, 6).getTextSecondary_0d7_KjU(),
          composer, Painter.`$stable`, 4)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function2<Composer, Int, Unit>

  private val `lambda$_1678794638`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(-1678794638,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-1678794638, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$BreaksCardKt.lambda$-1678794638.<anonymous> (BreaksCard.kt:173)")
      }
      // Preview root. The Surface draws the card on the default surface background.
      SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0f, 0.0f, null,
          `lambda$_402233545`, composer, 12582912, 127)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function2<Composer, Int, Unit>

  private val `lambda$_1581757449`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(-1581757449,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-1581757449, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$BreaksCardKt.lambda$-1581757449.<anonymous> (BreaksCard.kt:175)")
      }
      // The preview state is built from fixed PreviewData template values, not from user input.
      val inputs = EditTemplateUiState.Inputs(false, null, false, null, false, false, false, 126,
          null)
      val uiState = EditTemplateUiState(false, PreviewData.INSTANCE.getTemplate(),
          PreviewData.INSTANCE.getTemplate(), inputs, null, false, false, true, false, false, 880,
          null)
      // The preview ignores all UI events; the no-op handler is created once and remembered
      var callback = composer.rememberedValue()
      if(callback === Composer.Companion.Empty) {
        callback = { _: EditTemplateUiEvent -> }
        composer.updateRememberedValue(callback)
      }
      // The remembered no-op handler is passed in, so every recomposition gives BreaksCard the
      // same callback instance.
      BreaksCardKt.BreaksCard(uiState, callback as Function1<EditTemplateUiEvent, Unit>, PaddingKt.padding_3ABfNKs(Modifier.Companion,
          Dp.constructor_impl(20.0f)), composer, EditTemplateUiState.`$stable` or 0x1b0, 0)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function2<Composer, Int, Unit>
}
