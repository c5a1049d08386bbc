/*
 * Holds composable lambdas for the breaks card, each created once as a val on this object, so
 * every use passes the same instance. The preview runs as a chain: previewSurface wraps
 * previewCardWithAppModule in a Surface, and previewCardWithAppModule provides appModuleInstance
 * as LocalAppModule around previewCard. previewCard renders BreaksCard from fixed preview data.
 * The other lambdas are content for the card itself: a plus icon, an animated text and a delete
 * icon.
 */
package app.zentalin.templates.ui.edit.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.LocalAppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import app.zentalin.templates.ui.edit.EditTemplateUiState

internal object ComposableSingletonsBreaksCardKt {
  /**
   * The icon is decorative: a null content description makes accessibility services skip it. It is
   * drawn at 14 dp in the secondary text colour.
   */
  internal val plusIcon: @Composable () -> Unit = {
      Icon(
          painterResource(R.drawable.icon_plus),
          null,
          Modifier.size(14.dp),
          Theme.colors.textSecondary,
      )
  }

  /**
   * Used as AnimatedContent content: targetState is the String being animated in, and it is shown
   * as a plain Text.
   */
  internal val durationText: @Composable AnimatedContentScope.(String) -> Unit = { targetState ->
      Text(targetState)
  }

  /**
   * Without this provider, anything under BreaksCard that reads LocalAppModule would get no app
   * module in the preview.
   */
  private val previewCardWithAppModule: @Composable () -> Unit = {
      // previewCard is declared further down. Reading it here works because this body runs
      // only at composition, after the object's initialisers have finished.
      CompositionLocalProvider(LocalAppModule provides appModuleInstance, content = previewCard)
  }

  /**
   * Unlike plusIcon, this icon has a content description from a string resource, so screen readers
   * announce it. It keeps the icon's default size.
   */
  internal val deleteBreakIcon: @Composable () -> Unit = {
      Icon(
          painterResource(R.drawable.garbage),
          stringResource(R.string.delete_break),
          tint = Theme.colors.textSecondary,
      )
  }

  private val previewSurface: @Composable () -> Unit = {
      Surface(content = previewCardWithAppModule)
  }

  /**
   * original and edit hold the same template, and showApplyBreakChanges is true, so the preview
   * shows the card with that flag on.
   */
  private val previewCard: @Composable () -> Unit = {
      val inputs = EditTemplateUiState.Inputs(autoAbbr = false)
      val uiState = EditTemplateUiState(
          isInitialTemplate = false,
          original = PreviewData.Template,
          edit = PreviewData.Template,
          inputs = inputs,
          showApplyBreakChanges = true,
      )
      // The preview ignores all UI events; the no-op handler is created once and remembered
      val callback = remember { { _: EditTemplateUiEvent -> } }
      BreaksCard(uiState, callback, Modifier.padding(20.dp))
  }
}
