/*
 * Shows the rotation list tab by collecting the view model's UI state with lifecycle awareness and
 * drawing the stateless content. User events go back to the view model, and the caller's
 * sortEnabled flag is pushed in as an edit-mode event.
 */
package app.zentalin.rotations.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.appModuleInstance

@Composable fun RotationListTab(sortEnabled: Boolean, contentTopPadding: Dp, bottomPadding: Dp = 0.dp) {
  val viewModel =
      viewModel<RotationListViewModel>(
          factory =
              viewModelFactory {
                // The factory runs only when no view model exists yet for this owner, and builds
                // it from the global app module.
                initializer { RotationListViewModel.Factory(appModuleInstance).create() }
              },
      )
  val uiState by viewModel.uiState.collectAsStateWithLifecycle()

  // Keyed on sortEnabled, so the event is sent on first composition and again on every change of
  // the flag.
  LaunchedEffect(sortEnabled) {
    viewModel.handleUiEvent(RotationListUiEvent.UpdateEditMode(sortEnabled))
  }
  Surface(color = Theme.colors.backgroundSecondary) {
    RotationListTabContent(
        state = uiState,
        actions = viewModel::handleUiEvent,
        modifier = Modifier.padding(top = contentTopPadding),
        bottomPadding = bottomPadding,
    )
  }
}
