/*
 * Draws a list of templates that can be dragged into a new order, followed by an add row that
 * appears only when canAddTemplate is true. Each row can be swiped open, and the actions it
 * reveals depend on the current list mode. User actions become GroupedTemplateUiEvent values that
 * are sent to handleUiEvent, and a move sends MoveTemplate with its from and to indices.
 * revealedItemKey holds the uuid of the row that is swiped open: swipe actions clear it after
 * firing, and the add row clears it instead of adding while it is set.
 */
package app.zentalin.templates.ui.list

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.common.ui.compose.ForEachReorderable
import app.zentalin.common.ui.compose.SectionCardDivider
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.compose.SwipeOption
import app.zentalin.common.ui.compose.SwipeToReveal
import app.zentalin.common.ui.theme.Theme
import app.zentalin.event.domain.models.Event
import app.zentalin.templates.domain.Template

/**
 * uiState must be a GroupedTemplateListUiState.Content, because the casts below throw
 * ClassCastException for any other state.
 */
@Composable
internal fun GroupedTemplateListBody(
    templates: List<Template>,
    handleUiEvent: (GroupedTemplateUiEvent) -> Unit,
    canAddTemplate: Boolean,
    uiState: GroupedTemplateListUiState,
    revealedItemKey: MutableState<String?>,
    activity: Activity?,
    onTemplateClick: (Template) -> Unit,
    selectedEntry: Event,
    job: Calendar,
) {
        // Rows are keyed by the template uuid, so a row keeps its identity, and its remembered
        // values, when it moves to a new position.
        ForEachReorderable(
            list = templates,
            key = { it.uuid },
            onMove = { from, to -> handleUiEvent(GroupedTemplateUiEvent.MoveTemplate(from, to)) },
            divider = { SectionCardDivider() },
        ) { template, index ->
            val archiveLabel = stringResource(R.string.Archive)
            // These labels and colours are read in composable scope, outside remember, because
            // stringResource and Theme lookups are composable calls and cannot run inside
            // remember's plain calculation block.
            val restoreLabel = stringResource(R.string.Restore)
            val deleteLabel = stringResource(R.string.Delete)
            val destructiveColor = Theme.colors.buttonDestructive
            val positiveColor = Theme.colors.buttonPositive
            // Only the mode is pulled out here, so that remember below is keyed on the mode alone
            // rather than on the whole state.
            val mode = (uiState as GroupedTemplateListUiState.Content).mode
            // Keyed on mode, template and handler, so the options are rebuilt when the list switches
            // between Normal, Archive and Selection, when the template's data changes, or when the
            // parent passes a new handler.
            val swipeOptions = remember(mode, template, handleUiEvent) {
                when (mode) {
                    // In Normal mode there is a single Archive option, and its handler closes the
                    // open row by clearing revealedItemKey after sending the event.
                    GroupedTemplateListMode.Normal -> listOf(
                        SwipeOption(
                            text = archiveLabel,
                            backgroundColor = destructiveColor,
                            onClick = {
                                handleUiEvent(GroupedTemplateUiEvent.ArchiveTemplate(template))
                                revealedItemKey.value = null
                            },
                            icon = null
                        )
                    )
                    // In Archive mode the row shows Restore followed by Delete, and both handlers
                    // clear the revealed key in the same way as Archive.
                    GroupedTemplateListMode.Archive -> listOf(
                        SwipeOption(
                            text = restoreLabel,
                            backgroundColor = positiveColor,
                            onClick = {
                                handleUiEvent(GroupedTemplateUiEvent.RestoreTemplate(template))
                                revealedItemKey.value = null
                            },
                            icon = null
                        ),
                        SwipeOption(
                            text = deleteLabel,
                            backgroundColor = destructiveColor,
                            onClick = {
                                handleUiEvent(GroupedTemplateUiEvent.DeleteTemplate(template))
                                revealedItemKey.value = null
                            },
                            icon = null
                        )
                    )
                    // In Selection mode the list is empty, so a swipe reveals no actions.
                    GroupedTemplateListMode.Selection -> emptyList()
                }
            }

            // Swiping is turned off while editMode is true. The row gets its own uuid together
            // with the shared revealed key, and onRevealedChange writes any reported change back
            // into revealedItemKey.
            SwipeToReveal(
                options = swipeOptions,
                height = SectionCardItemHeight.EditTemplate.dp,
                isEnabled = !(uiState as GroupedTemplateListUiState.Content).editMode,
                key = template.uuid,
                revealedKey = revealedItemKey.value,
                onRevealedChange = remember {
                    { key: String? -> revealedItemKey.value = key }
                },
            ) {
                // The state holder revealedItemKey is passed to templateCardClickAction as an
                // object rather than used as a remember key, so its value changing does not
                // rebuild the handler.
                val onClick = remember(uiState, activity, onTemplateClick, template, handleUiEvent) {
                    templateCardClickAction(
                        uiState = uiState,
                        activity = activity,
                        onTemplateClick = onTemplateClick,
                        template = template,
                        handleUiEvent = handleUiEvent,
                        revealedItemKey = revealedItemKey
                    )
                }

                // The card actions get the row index and this scope, so templateCardActions can
                // tell which row of the list it is drawing.
                SectionCardItem(
                    title = template.title,
                    description = template.rememberFormattedDetail(),
                    height = SectionCardItemHeight.EditTemplate,
                    onClick = onClick,
                    supportingContent = {
                        templateCardSubtitle(
                            selectedEntry = selectedEntry,
                            template = template,
                        )
                    },
                    actions = {
                        templateCardActions(
                            uiState = uiState,
                            activity = activity,
                            handleUiEvent = handleUiEvent,
                            template = template,
                            index = index,
                            scope = this,
                        )
                    }
                )
            }
        }

        // The add row is shown only when canAddTemplate is true.
        Expandable(visible = canAddTemplate) {
            val addShiftLabel = stringResource(R.string.template_list_add_shift)
            // A tap first closes an open swipe row before creating a new template.
            val onAddClick: () -> Unit = remember(activity, handleUiEvent, job) {
                {
                    val revealedKey = revealedItemKey.value
                    // For example, if row "a1" is open, the first tap sets the key to null and
                    // closes that row, and a second tap then sends NewTemplate.
                    if (revealedKey == null) {
                        // With a null activity the tap does nothing, because NewTemplate needs the
                        // activity as well as job.
                        activity?.let {
                            handleUiEvent(GroupedTemplateUiEvent.NewTemplate(it, job))
                        }
                    } else {
                        revealedItemKey.value = null
                    }
                }
            }

            // The add icon spans the full width and has a null contentDescription, so
            // accessibility services read only the title.
            SectionCardItem(
                title = addShiftLabel,
                height = SectionCardItemHeight.EditTemplate,
                onClick = onAddClick,
                supportingContent = {
                    Icon(
                        imageVector = Icons.Rounded.Add,
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            )
        }
}
