/*
 * Holds composable lambdas for the notifications card, each created once as a val on this object.
 * `lambda$_1589350187` is the outer preview layer and puts `lambda$_874885158` inside a Surface.
 * `lambda$_874885158` builds an EditTemplateUiState from PreviewData.Template with
 * showApplyNotificationChanges set, then renders NotificationsCard with a no-op event handler.
 * `lambda$_1763696659` is a decorative 14 dp plus icon tinted in the secondary text colour.
 */
package app.zentalin.templates.ui.edit.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import app.zentalin.templates.ui.edit.EditTemplateUiState

internal object ComposableSingletonsNotificationsCardKt {
  /**
   * `lambda$_874885158` is declared below this one. The read still works because it happens only
   * when this body runs at composition, after the object's initialisers have finished.
   */
  private val `lambda$_1589350187`: @Composable () -> Unit = {
      Surface(content = `lambda$_874885158`)
  }

  private val `lambda$_874885158`: @Composable () -> Unit = {
      val inputs = EditTemplateUiState.Inputs(autoAbbr = false)
      val uiState = EditTemplateUiState(
          isInitialTemplate = false,
          original = PreviewData.Template,
          edit = PreviewData.Template,
          inputs = inputs,
          showApplyNotificationChanges = true,
      )
      // The preview ignores all UI events; the no-op handler is created once and remembered
      val callback = remember { { _: EditTemplateUiEvent -> } }
      NotificationsCard(uiState, callback, Modifier.padding(20.dp))
  }

  /**
   * The null content description makes accessibility services skip this icon.
   */
  internal val `lambda$_1763696659`: @Composable () -> Unit = {
      Icon(
          painterResource(R.drawable.icon_plus),
          null,
          Modifier.size(14.dp),
          Theme.colors.textSecondary,
      )
  }
}
