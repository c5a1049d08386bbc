/*
 * Shows a full-height sheet for editing one title. TitleSheet gets a TitleSheetViewModel seeded
 * with the initial title, where an empty title is allowed only when isNew is true. It collects the
 * view model's state and passes it, with the event handler, to TitleSheetContent. Each edit in the
 * text field goes back as an UpdateTitle event, and the new state decides canCommit and
 * hasChanges. Committing from the header's done button or the keyboard's done action closes the
 * sheet through LocalCloseBottomSheet.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.bars.DiscardPopover
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.bars.rememberDiscardChangesState
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.components.sheets.NativeSheetHeight
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardTextField
import app.zentalin.common.ui.theme.Theme

@Composable
fun TitleSheet(
  initialTitle: String,
  headerTitle: String? = null,
  fieldTitle: String? = null,
  isNew: Boolean = false,
  onDone: (String) -> Unit,
  closeSheet: () -> Unit,
) {
  SuperSheet(onDismissRequest = closeSheet, height = NativeSheetHeight.MatchParent) {
    // The initializer runs only when this owner has no stored instance, so recomposing with a new
    // initialTitle or isNew does not reseed an existing view model.
    val viewModel = viewModel<TitleSheetViewModel>(
      initializer = { TitleSheetViewModel.Factory.create(initialTitle, allowEmpty = isNew) }
    )

    // Collection pauses while the lifecycle is below STARTED, and each emitted state recomposes
    // the content.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    TitleSheetContent(
      state = uiState,
      onEvent = viewModel::handleUiEvent,
      onDone = onDone,
      customTitle = headerTitle,
      fieldTitle = fieldTitle,
    )
  }
}

@Composable
private fun TitleSheetContent(
  state: TitleSheetUiState,
  onEvent: (TitleSheetUiEvent) -> Unit,
  onDone: (String) -> Unit,
  customTitle: String?,
  fieldTitle: String?,
) {
  val scrollState = rememberScrollState()

  PreventBottomSheetDraggingWhenScrolling(scrollState = scrollState)

  // Passing hasChanges lets the header's discard handling know whether there are unsaved edits
  // before the sheet is dismissed.
  val discardChangesState = rememberDiscardChangesState(
    hasChanges = state.hasChanges,
    popover = DiscardPopover.Header
  )
  val keyboardController = LocalSoftwareKeyboardController.current
  // This close action comes from the composition local, not from TitleSheet's closeSheet
  // parameter, which only goes to onDismissRequest.
  val closeSheet = LocalCloseBottomSheet.current

  // Reports the trimmed title only when it changed, then hides the keyboard and closes the sheet.
  fun commit() {
    // When canCommit is false nothing happens and the sheet stays open, matching the disabled done
    // button.
    if (state.canCommit) {
      if (state.hasChanges) {
        // For example, a field holding "  Groceries " reports "Groceries".
        onDone(state.title.trim())
      }
      keyboardController?.hide()
      closeSheet()
    }
  }

  Scaffold(
    topBar = {
      NavigationHeader(
        title = customTitle ?: stringResource(R.string.Title),
        discardChangesState = discardChangesState,

        actions = {
          DoneIconActionButton(
            enabled = state.canCommit,
            onClick = ::commit
          )
        }
      )
    },
    containerColor = Theme.colors.backgroundSecondary,
  ) { innerPadding ->

    CenteredColumn(
      modifier = Modifier
        .fillMaxSize()
        .verticalScroll(scrollState),
      Modifier
        .padding(innerPadding)
        .padding(horizontal = Theme.dimens.contentPadding),
    ) {
      Spacer(Modifier.height(Theme.dimens.smallContentPadding))

      SectionCard(Modifier) {
        // The field shows state.title and sends every keystroke to the view model, so the text
        // only changes once new state comes back.
        SectionCardTextField(
          text = state.title,
          onValueChange = { onEvent(TitleSheetUiEvent.UpdateTitle(it)) },
          hint = fieldTitle ?: stringResource(R.string.Title),
          keyboardActions = KeyboardActions(
            onDone = {
              if (state.canCommit) {
                // This repeats commit()'s steps for the keyboard's done key, reading the state
                // captured at the latest composition.
                if (state.hasChanges) {
                  onDone(state.title.trim())
                }
                keyboardController?.hide()
                closeSheet()
              }
            },
          ),
        )
      }
    }
  }
}
