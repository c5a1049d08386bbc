/*
 * Shows a full-height bottom sheet for editing a template's title, with a list of suggested
 * templates under the text field. TemplateTitleSheet builds a TemplateTitleSheetViewModel from the
 * given template and passes its collected state and event handler to TemplateTitleSheetContent.
 * The content sends each edit back to the view model as an UpdateTitle event and reads title,
 * hasChanges, canCommit and suggestions from the state. A finished edit leaves through
 * onTitleChanged and a picked suggestion through onTemplateSelected, and both paths then close the
 * sheet.
 */
package app.zentalin.templates.ui.title

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.zentalin.R
import app.zentalin.main.di.appModuleInstance
import app.zentalin.common.ui.components.DoneIconActionButton
import app.zentalin.common.ui.components.bars.DiscardPopover
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.components.bars.rememberDiscardChangesState
import app.zentalin.common.ui.components.sheets.NativeSheetHeight
import app.zentalin.common.ui.components.sheets.SuperSheet
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.compose.sectionCardItems
import app.zentalin.common.ui.compose.PreventBottomSheetDraggingWhenScrolling
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardHeadline
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardTextField
import app.zentalin.common.ui.compose.tableMaxWidth
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.view.ComposePointView
import app.zentalin.templates.domain.Template

@Composable
fun TemplateTitleSheet(
    template: Template,
    onTitleChanged: (String) -> Unit,
    onTemplateSelected: (Template) -> Unit,
    onDismiss: () -> Unit
) = SuperSheet(
    onDismissRequest = onDismiss,
    height = NativeSheetHeight.MatchParent
) {
    // The initializer runs only when the owner's ViewModelStore has no instance yet, so the
    // template from the first composition seeds the view model and a later template argument does
    // not rebuild it.
    val viewModel: TemplateTitleSheetViewModel = viewModel {
        TemplateTitleSheetViewModel.Factory.create(template, appModuleInstance)
    }
    // Collection pauses while the lifecycle is below STARTED, so uiState keeps its last value
    // during that time.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    TemplateTitleSheetContent(
        uiState = uiState,
        onEvent = viewModel::handleUiEvent,
        onTitleChanged = onTitleChanged,
        onTemplateSelected = onTemplateSelected
    )
}

@Composable
internal fun TemplateTitleSheetContent(
    uiState: TemplateTitleSheetUiState,
    onEvent: (TemplateTitleSheetUiEvent) -> Unit,
    onTitleChanged: (String) -> Unit,
    onTemplateSelected: (Template) -> Unit
) {
    // Passing hasChanges lets the header ask before discarding an edited title.
    val discardChangesState = rememberDiscardChangesState(
        hasChanges = uiState.hasChanges,
        popover = DiscardPopover.Header
    )
    val keyboardController = LocalSoftwareKeyboardController.current
    val closeBottomSheet = LocalCloseBottomSheet.current
    val scrollState = rememberScrollState()
    PreventBottomSheetDraggingWhenScrolling(scrollState)

    // Returns early when canCommit is false, so the sheet stays open. onTitleChanged gets the
    // trimmed title and runs only when hasChanges is set, so "  Night " is reported as "Night",
    // and an unchanged title closes the sheet with no callback. The keyboard is hidden before the
    // sheet closes.
    fun commit() {
        if (!uiState.canCommit) return
        if (uiState.hasChanges) onTitleChanged(uiState.title.trim())
        keyboardController?.hide()
        closeBottomSheet()
    }

    // A picked suggestion goes to onTemplateSelected instead of onTitleChanged, and the typed
    // title is not reported.
    fun select(template: Template) {
        keyboardController?.hide()
        onTemplateSelected(template)
        closeBottomSheet()
    }

    // The header's done button needs both canCommit and hasChanges, but the keyboard's Done action
    // calls commit directly, so it can close the sheet when nothing was changed.
    Scaffold(
        topBar = {
            NavigationHeader(
                title = stringResource(R.string.Title),
                discardChangesState = discardChangesState,
                actions = {
                    val isEnabled = uiState.canCommit && uiState.hasChanges
                    DoneIconActionButton(
                        enabled = isEnabled,
                        onClick = ::commit
                    )
                }
            )
        },
        containerColor = Theme.colors.backgroundSecondary
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .padding(top = contentPadding.calculateTopPadding())
                .fillMaxSize()
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(Theme.dimens.smallContentPadding))
            SectionCard(
                modifier = Modifier
                    .padding(horizontal = Theme.dimens.contentPadding)
                    .tableMaxWidth()
                    .fillMaxWidth()
            ) {
                // Every keystroke becomes an UpdateTitle event. The field only shows
                // uiState.title, so typed text appears after the view model updates the state.
                SectionCardTextField(
                    text = uiState.title,
                    onValueChange = { onEvent(TemplateTitleSheetUiEvent.UpdateTitle(it)) },
                    hint = stringResource(R.string.title_day_night_vacation),
                    autoFocus = true,
                    keyboardActions = KeyboardActions(onDone = { commit() })
                )
            }
            // The scaffold's bottom inset is passed on as list padding, not as column padding, so
            // the last suggestion can scroll clear of it.
            SuggestionsList(
                list = uiState.suggestions,
                onTemplateSelected = ::select,
                bottomPadding = contentPadding.calculateBottomPadding(),
                modifier = Modifier
                    .weight(1f)
                    .padding(top = Theme.dimens.smallContentPadding)
                    .fillMaxWidth()
            )
        }
    }
}

@Composable
private fun SuggestionsList(
    list: List<Template>,
    onTemplateSelected: (Template) -> Unit,
    bottomPadding: Dp,
    modifier: Modifier = Modifier
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val listState = rememberLazyListState()
    PreventBottomSheetDraggingWhenScrolling(listState)
    // Hide the keyboard as soon as the list starts scrolling.
    LaunchedEffect(listState.isScrollInProgress) {
        if (listState.isScrollInProgress) keyboardController?.hide()
    }
    // An empty list draws nothing, not even the headline. The list state and the scroll effect
    // above are still set up.
    if (list.isEmpty()) return

    val itemModifier = Modifier
        .tableMaxWidth()
        .fillMaxWidth()

    // Bottom padding adds the inset to the normal padding, for example a 24.dp inset plus 16.dp
    // contentPadding gives 40.dp.
    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = PaddingValues(
            start = Theme.dimens.contentPadding,
            end = Theme.dimens.contentPadding,
            top = Theme.dimens.smallContentPadding,
            bottom = bottomPadding + Theme.dimens.contentPadding
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        item(key = "header") {
            SectionCardHeadline(text = "Suggestions")
        }
        // Rows are keyed by template uuid, so each row keeps its identity when suggestions change.
        // The empty divider draws nothing between rows.
        sectionCardItems(
            items = list,
            key = { it.uuid },
            modifier = itemModifier,
            divider = {}
        ) { template -> SectionCardItem(
            text = template.title,
            onClick = { onTemplateSelected(template) },
            leadingIcon = { ComposePointView(template = template, size = 28.dp) }
        ) }
    }
}
