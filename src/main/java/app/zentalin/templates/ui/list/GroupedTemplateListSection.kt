/*
 * Renders a reorderable list of templates as swipeable cards, followed by an add card that is
 * shown only when canAddTemplate is true. The swipe options of each row depend on the list mode
 * read from uiState. Every swipe option sends its event through handleUiEvent and then clears
 * revealedItemKey. revealedItemKey is shared by all rows and the add card: each row gives
 * SwipeToReveal its own uuid along with the current revealed key. uiState must be Content, because
 * both casts throw for any other state.
 */
package app.zentalin.templates.ui.list

import android.app.Activity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.zentalin.R
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.common.ui.compose.ForEachReorderable
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.compose.SwipeOption
import app.zentalin.common.ui.compose.SwipeToReveal
import app.zentalin.common.ui.theme.Theme
import app.zentalin.event.domain.models.Event
import app.zentalin.templates.domain.Template

@Composable
internal fun GroupedTemplateListSection(
    templates: List<Template>,
    handleUiEvent: (GroupedTemplateUiEvent) -> Unit,
    canAddTemplate: Boolean,
    uiState: GroupedTemplateListUiState,
    revealedItemKey: MutableState<String?>,
    activity: Activity?,
    onTemplateClick: ((Template) -> Unit)?,
    selectedEntry: Event?,
    job: Calendar,
) {
    // Remembered without keys, so ForEachReorderable gets the same key provider on every
    // recomposition.
    val keyProvider = remember { TemplateUuid }
    // Keyed on handleUiEvent, so a new move handler is built only when the event callback changes.
    val reorderMoveHandler = remember(handleUiEvent) { ReorderTemplatesHandler(handleUiEvent) }
    ForEachReorderable(
        list = templates,
        itemKey = keyProvider,
        onMove = reorderMoveHandler,
        dragHandle = { HorizontalDivider() },
    ) { template, index ->
        val reorderScope = this
        // Strings and colors are read here because stringResource and Theme are composable reads,
        // and the remember calculation below cannot call them.
        val archiveString = stringResource(R.string.Archive)
        val restoreString = stringResource(R.string.Restore)
        val deleteString = stringResource(R.string.Delete)
        val destructiveColor = Theme.colors.buttonDestructive
        val buttonPositive = Theme.colors.buttonPositive
        // This cast throws ClassCastException if uiState is not Content.
        val mode = (uiState as GroupedTemplateListUiState.Content).mode
        // The options are rebuilt only when mode, template or handleUiEvent changes. For example,
        // an archived row gets two options in order, Restore and then Delete, while a row in
        // Normal mode gets only Archive.
        val options = remember(mode, template, handleUiEvent) {
            when (mode) {
                GroupedTemplateListMode.Normal -> listOf(
                    SwipeOption(
                        text = archiveString,
                        backgroundColor = destructiveColor,
                        onClick = {
                            handleUiEvent(GroupedTemplateUiEvent.ArchiveTemplate(template))
                            revealedItemKey.value = null
                        },
                    ),
                )
                GroupedTemplateListMode.Archive -> listOf(
                    SwipeOption(
                        text = restoreString,
                        backgroundColor = buttonPositive,
                        onClick = {
                            handleUiEvent(GroupedTemplateUiEvent.RestoreTemplate(template))
                            revealedItemKey.value = null
                        },
                    ),
                    SwipeOption(
                        text = deleteString,
                        backgroundColor = destructiveColor,
                        onClick = {
                            handleUiEvent(GroupedTemplateUiEvent.DeleteTemplate(template))
                            revealedItemKey.value = null
                        },
                    ),
                )
                // Selection mode yields no options, so the row has nothing to reveal.
                GroupedTemplateListMode.Selection -> emptyList() // no swiping in selection mode
            }
        }
        // Swiping is disabled while editMode is true. When editMode is false, the options list
        // decides what the swipe shows.
        SwipeToReveal(
            options = options,
            height = SectionCardItemHeight.EditTemplate.dp,
            enabled = (uiState as GroupedTemplateListUiState.Content).editMode.not(),
            itemKey = template.uuid,
            revealedItemKey = revealedItemKey.value,
            setCurrentRevealedItem = remember { RevealItemHandler(revealedItemKey) },
        ) {
            SectionCardItem(
                height = SectionCardItemHeight.EditTemplate,
                text = template.title,
                subtitle = rememberFormattedDetail(template),
                onClick = remember(uiState, activity, onTemplateClick, template, handleUiEvent) {
                    TemplateClickAction(
                        uiState = uiState,
                        activity = activity,
                        onTemplateClick = onTemplateClick,
                        template = template,
                        handleUiEvent = handleUiEvent,
                        revealedItemKey = revealedItemKey,
                    )
                },
                leadingIcon = {
                    SelectedEntryBadge(
                        selectedEntry = selectedEntry,
                        template = template,
                    )
                },
                trailing = {
                    TrailingItem(
                        uiState = uiState,
                        activity = activity,
                        handleUiEvent = handleUiEvent,
                        template = template,
                        index = index,
                        reorderScope = reorderScope,
                    )
                },
            )
        }
    }

    // The add card is composed only inside Expandable, driven by canAddTemplate.
    Expandable(visible = canAddTemplate) {
        SectionCardItem(
            height = SectionCardItemHeight.EditTemplate,
            text = stringResource(R.string.template_list_add_shift),
            onClick = remember(activity, handleUiEvent, job) {
                {
                    // If a row is currently revealed, the first tap only clears it. A second tap
                    // then opens the editor.
                    if (revealedItemKey.value == null) {
                        // open editor for new template
                        if (activity != null) {
                            // When activity is null, the tap does nothing and no event is sent.
                            handleUiEvent(GroupedTemplateUiEvent.NewTemplate(activity, job))
                        }
                    } else {
                        // first tap dismisses the overlay
                        revealedItemKey.value = null
                    }
                }
            },
            leadingIcon = {
                Icon(Icons.Filled.Add, contentDescription = null)
            },
        )
    }
}
