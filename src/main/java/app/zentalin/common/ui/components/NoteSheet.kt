/*
 * Shows a full-height bottom sheet for editing a note and hands the trimmed result back to the
 * caller. The sheet creates a view model seeded with the incoming note and renders its collected
 * UI state. Typing sends UpdateNote events to that view model, and the state it emits drives the
 * text field, the discard handling and whether the done action is enabled. The done action passes
 * the trimmed note to onNoteChanged, hides the keyboard and closes the sheet. The text field keeps
 * its cursor and selection locally but takes its text from the view model's state.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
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
import app.zentalin.common.ui.theme.Theme

@Composable
fun NoteSheet(
    note: String,
    onNoteChanged: (String) -> Unit,
    onClose: () -> Unit,
) {
    SuperSheet(
        onDismissRequest = onClose,
        height = NativeSheetHeight.MatchParent,
    ) {
        // The initializer runs only when no view model exists yet for this owner, so note seeds
        // the state once; a later change to the note argument does not reach an existing instance.
        val viewModel = viewModel(
            initializer = { NoteSheetViewModel.Factory.create(note) },
        )
        val state by viewModel.uiState.collectAsStateWithLifecycle()

        NoteSheetContent(
            state = state,
            onEvent = viewModel::handleUiEvent,
            onNoteChanged = onNoteChanged,
        )
    }
}

@Composable
private fun NoteSheetContent(
    state: NoteSheetUiState,
    onEvent: (NoteSheetUiEvent) -> Unit,
    onNoteChanged: (String) -> Unit,
) {
    // The scroll state is created here so the text field and the sheet's drag-prevention share it,
    // letting a scroll inside the note avoid dragging the sheet.
    val scrollState = rememberScrollState()
    PreventBottomSheetDraggingWhenScrolling(scrollState)

    // hasChanges from the view model decides whether leaving the sheet prompts a discard
    // confirmation in the header.
    val discardState = rememberDiscardChangesState(
        hasChanges = state.hasChanges,
        popover = DiscardPopover.Header,
    )

    val keyboardController = LocalSoftwareKeyboardController.current
    val closeSheet = LocalCloseBottomSheet.current

    // Hands the trimmed note back, hides the keyboard and closes the sheet.
    fun commit() {
        // Returns early when nothing changed, which also guards against a click while the done
        // button is disabled.
        if (!state.hasChanges) return
        // Trimming strips surrounding whitespace, so "  buy milk \n" is delivered as "buy milk".
        onNoteChanged(state.note.trim())
        keyboardController?.hide()
        closeSheet()
    }

    Scaffold(
        modifier = Modifier.imePadding(),
        topBar = {
            NavigationHeader(
                title = stringResource(R.string.Notes),
                discardChangesState = discardState,
                actions = {
                    DoneIconActionButton(
                        enabled = state.hasChanges,
                        onClick = ::commit,
                    )
                },
            )
        },
        containerColor = Theme.colors.backgroundSecondary,
    ) { paddingValues ->
        CenteredColumn(
            modifier = Modifier.fillMaxSize(),
            contentModifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = Theme.dimens.contentPadding),
        ) {
            Spacer(Modifier.height(Theme.dimens.smallContentPadding))

            SectionCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            ) {
                NoteTextField(
                    text = state.note,
                    onTextChanged = { onEvent(NoteSheetUiEvent.UpdateNote(it)) },
                    scrollState = scrollState,
                )
            }

            Spacer(Modifier.height(Theme.dimens.contentPadding))
        }
    }
}

@Composable
private fun NoteTextField(
    text: String,
    onTextChanged: (String) -> Unit,
    scrollState: ScrollState,
) {
    val focusRequester = remember { FocusRequester() }
    // Remembered so selection and composition survive recompositions; the cursor starts at the
    // end, so for "abc" the range is TextRange(3).
    val textFieldState = remember { mutableStateOf(TextFieldValue(text, TextRange(text.length))) }

    // Text always comes from the view model's state, while selection and composition come from the
    // local value, so the field shows the state's text with the user's cursor.
    val value = textFieldState.value.copy(text = text)

    // Keyed on Unit, focus is requested once when the field enters composition, bringing up the
    // keyboard without a tap.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Subtracts the inner padding on both sides so the padded text area fills the card; with a
        // 400dp box and 16dp padding the minimum is 368dp.
        val minHeight = maxHeight - Theme.dimens.formInnerPadding * 2

        // verticalScroll is applied before padding and heightIn, so the padding scrolls with the
        // text and the minimum height applies to the scrolled content.
        BasicTextField(
            value = value,
            onValueChange = { newValue ->
                textFieldState.value = newValue
                if (newValue.text != text) {
                    onTextChanged(newValue.text)
                }
            },
            textStyle = Theme.types.normal.copy(color = Theme.colors.textPrimary),
            cursorBrush = SolidColor(Theme.colors.textPrimary),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
            ),
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(Theme.dimens.formInnerPadding)
                .heightIn(min = minHeight)
                .fillMaxWidth()
                .focusRequester(focusRequester),
        )
    }
}
