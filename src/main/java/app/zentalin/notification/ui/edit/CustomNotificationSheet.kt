/*
 * Shows a modal bottom sheet where the user builds a custom notification from four wheel pickers,
 * backed by a view model. The public composable creates that view model from the passed
 * notification, collects its UI state and hands state plus an event callback to a private content
 * composable. Each picker change is sent to the view model as an event, and the pickers, preview
 * text and Done button all read the state that comes back. Pressing Done passes the state's
 * resulting notification to onSave and then closes the sheet.
 */
package app.zentalin.notification.ui.edit

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.NumberPicker
import app.zentalin.common.ui.components.bars.EditFooter
import app.zentalin.common.ui.components.bars.rememberDiscardChangesState
import app.zentalin.common.ui.components.sheets.SuperModalBottomSheet
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.appModuleInstance
import app.zentalin.notification.ui.rememberNotificationFormatter
import app.zentalin.shared.domain.models.Notification

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomNotificationSheet(
    notification: Notification? = null,
    onDismiss: () -> Unit,
    onSave: (Notification?) -> Unit,
    configuration: CustomNotificationSheetConfiguration,
) = SuperModalBottomSheet(
    onDismiss = onDismiss,
    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
) {
    // The initializer runs only when no instance exists yet for the current ViewModelStoreOwner,
    // so a later change to the notification argument does not rebuild the view model or reset its
    // inputs.
    val viewModel = viewModel {
        CustomNotificationViewModel.Factory.create(
            originalNotification = notification,
            appModule = appModuleInstance
        )
    }
    // Collection pauses while the lifecycle is below STARTED, and each new state triggers
    // recomposition of the content below.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // A bound method reference is a new object on every evaluation; remembering it gives the
    // content and its remember(onEvent) lambdas a stable callback, so they are not rebuilt on each
    // recomposition.
    val onEvent = remember(viewModel) { viewModel::handleUiEvent }

    CustomNotificationSheetContent(
        uiState = uiState,
        onEvent = onEvent,
        onSave = onSave,
        configuration = configuration
    )
}

@Composable
private fun CustomNotificationSheetContent(
    uiState: CustomNotificationUiState,
    onEvent: (CustomNotificationUiEvent) -> Unit,
    onSave: (Notification?) -> Unit,
    configuration: CustomNotificationSheetConfiguration,
) {
    // Reading this composition local lets the content close the surrounding sheet itself after
    // saving, without a dismiss callback passed down.
    val closeBottomSheet = LocalCloseBottomSheet.current
    val formatter = rememberNotificationFormatter()
    // The Done-button visibility flag also serves as the has-changes signal, so discard-changes
    // handling and the Done button always agree.
    val discardChangesState = rememberDiscardChangesState(
        hasChanges = uiState.showDoneButton
    )

    Scaffold(
        topBar = {},
        bottomBar = {
            EditFooter(
                showDone = uiState.showDoneButton,
                state = discardChangesState,
                onClick = remember(onSave, uiState, closeBottomSheet) {
                    {
                        // The result is handed to onSave before the sheet is closed, so the caller
                        // receives it even though closing removes this content.
                        onSave(uiState.resultingNotification)
                        closeBottomSheet()
                    }
                }
            )
        },
        containerColor = Color.Transparent
    ) { innerPadding ->
        CenteredColumn(
            modifier = Modifier
                .padding(innerPadding)
                .padding(Theme.dimens.contentPadding),
            horizontal = Alignment.CenterHorizontally,
            vertical = Arrangement.spacedBy(Theme.dimens.contentPadding),
        ) {
            SectionCard {
                Row(
                    modifier = Modifier.padding(Theme.dimens.contentPadding),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(Theme.dimens.contentPadding)
                ) {
                    // Both the offered offsets and the selected one come from the view model's
                    // state, so the choices can change as the other inputs change.
                    NumberPicker(
                        list = uiState.unitOffsetValues,
                        value = uiState.inputs.selectedUnitOffset,
                        onValueChanged = remember(onEvent) {
                            { onEvent(CustomNotificationUiEvent.ChangeUnitOffset(it)) }
                        },
                        textColor = Theme.colors.textPrimary,
                        backgroundColor = Theme.colors.backgroundCard,
                        modifier = Modifier.weight(1f)
                    )
                    // Each unit label is formatted with the currently selected offset, so the unit
                    // labels are redrawn when the offset picker moves.
                    NumberPicker(
                        list = uiState.unitValues,
                        value = uiState.inputs.selectedUnit,
                        onValueChanged = remember(onEvent) {
                            { onEvent(CustomNotificationUiEvent.ChangeUnit(it)) }
                        },
                        itemLabel = {
                            formatter.unitString(
                                offset = uiState.inputs.selectedUnitOffset,
                                notificationUnit = it
                            )
                        },
                        textColor = Theme.colors.textPrimary,
                        backgroundColor = Theme.colors.backgroundCard,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            SectionCard {
                Row(
                    modifier = Modifier.padding(Theme.dimens.contentPadding),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(Theme.dimens.contentPadding)
                ) {
                    // Directions come from the caller's configuration rather than the UI state, so
                    // the caller decides which directions are offered. Only three rows are visible
                    // at once.
                    NumberPicker(
                        list = configuration.directions,
                        value = uiState.inputs.selectedDirection,
                        onValueChanged = remember(onEvent) {
                            { onEvent(CustomNotificationUiEvent.ChangeDirection(it)) }
                        },
                        itemLabel = { formatter.directionString(it) },
                        textColor = Theme.colors.textPrimary,
                        backgroundColor = Theme.colors.backgroundCard,
                        visibleItemsCount = 3,
                        modifier = Modifier.weight(1f)
                    )
                    // Origins also come from the configuration; labels are formatted per origin
                    // value.
                    NumberPicker(
                        list = configuration.origins,
                        value = uiState.inputs.selectedOrigin,
                        onValueChanged = remember(onEvent) {
                            { onEvent(CustomNotificationUiEvent.ChangeOrigin(it)) }
                        },
                        itemLabel = { formatter.originString(it) },
                        textColor = Theme.colors.textPrimary,
                        backgroundColor = Theme.colors.backgroundCard,
                        visibleItemsCount = 3,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            val formatter = rememberNotificationFormatter()
            // The preview string is recomputed only when the resulting notification is unequal to
            // the previous one, not on every recomposition.
            val formattedNotification = remember(uiState.resultingNotification) {
                formatter.format(uiState.resultingNotification)
            }
            // When the formatted text changes, the old and new strings fade into each other
            // instead of switching at once.
            Crossfade(targetState = formattedNotification) { text ->
                Text(text = text)
            }
        }
    }
}
