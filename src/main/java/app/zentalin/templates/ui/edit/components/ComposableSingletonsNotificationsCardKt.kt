package app.zentalin.templates.ui.edit.components

import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.PainterResources_androidKt
import androidx.compose.ui.unit.Dp

import app.zentalin.R
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import app.zentalin.templates.ui.edit.EditTemplateUiState

/**
 * Holds the composable lambdas for NotificationsCard and its preview. Each is allocated once and
 * shared across compositions.
 */
internal object `ComposableSingletons$NotificationsCardKt` {
  private val `lambda$_1589350187`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(-1589350187,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-1589350187, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$NotificationsCardKt.lambda$-1589350187.<anonymous> (NotificationsCard.kt:134)")
      }
      // lambda$_874885158 is declared after this property. The reference is valid because this
      // body runs only when composed, after every property of the object is set.
      SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0f, 0.0f, null,
          `lambda$_874885158`, composer, 12582912, 127)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      composer.skipToGroupEnd()
    }
  }) as Function2<Composer, Int, Unit>

  /**
   * Preview content: fixed template data from PreviewData, a no-op event handler and 20 dp
   * padding.
   */
  private val `lambda$_874885158`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(-874885158,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-874885158, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$NotificationsCardKt.lambda$-874885158.<anonymous> (NotificationsCard.kt:135)")
      }
      val inputs = EditTemplateUiState.Inputs(false, null, false, null, false, false, false, 126,
          null)
      val uiState = EditTemplateUiState(false, PreviewData.INSTANCE.getTemplate(),
          PreviewData.INSTANCE.getTemplate(), inputs, null, false, false, false, true, false, 752,
          null)
      // The preview ignores all UI events; the no-op handler is created once and remembered
      var callback = composer.rememberedValue()
      if(callback === Composer.Companion.Empty) {
        callback = { _: EditTemplateUiEvent -> }
        composer.updateRememberedValue(callback)
      }
      // Passing the remembered handler keeps the callback identical across recompositions.
      NotificationsCardKt.NotificationsCard(uiState, callback as Function1<EditTemplateUiEvent, Unit>, PaddingKt.padding_3ABfNKs(Modifier.Companion,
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
   * Plus icon at 14 dp in the theme's secondary text colour. With no content description,
   * accessibility services skip it.
   */
  internal val `lambda$_1763696659`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(-1763696659,
      false, { composer: Composer, changed: Int ->
    if(composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-1763696659, changed, -1,
            "app.zentalin.templates.ui.edit.components.ComposableSingletons\$NotificationsCardKt.lambda$-1763696659.<anonymous> (NotificationsCard.kt:89)")
      }
      IconKt.Icon_ww6aTOc_2(PainterResources_androidKt.painterResource(R.drawable.icon_plus, composer, 0), null,
          SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(14.0f)),
          Theme.INSTANCE.getColors(composer, 6).getTextSecondary_0d7_KjU(), composer, Painter.`$stable` or 0x1b0, 0)
      if(ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
      }
    }
    else {
      // Reached when shouldExecute declines, for example changed = 2. Then nothing is emitted
      // again and the earlier icon stays.
      composer.skipToGroupEnd()
    }
  }) as Function2<Composer, Int, Unit>
}
