/*
 * Shows a template's breaks as editable rows and sends every change back through onUiEvent instead
 * of changing state.edit directly. Tapping a row opens the legacy time keyboard through
 * LocalLegacyCardBridge, and its onBreakChanged callback returns the edited values as an
 * UpdateBreak event. The delete icon opens a confirm popover for that row, which sends
 * ConfirmDeleteBreak. The add row sends NewBreak first and then opens the keyboard on the same new
 * Break. Below the card, a button appears while state.showApplyBreakChanges is true and asks for
 * the breaks apply dialog.
 */
package app.zentalin.templates.ui.edit.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import app.zentalin.R
import app.zentalin.common.domain.SuperId
import app.zentalin.common.ui.components.SectionCardEditItem
import app.zentalin.common.ui.components.popover.SmallConfirmDeletePopover
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.interop.LocalLegacyCardBridge
import app.zentalin.common.ui.interop.ShowLegacyCardRequest
import app.zentalin.common.ui.keyboard.TimeKeyboardMode
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.ui.compose.breakWithStartTimeString
import app.zentalin.shared.ui.compose.durationString
import app.zentalin.templates.ui.edit.ApplyDialog
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import app.zentalin.templates.ui.edit.EditTemplateUiState

@Composable
internal fun BreaksCard(
    state: EditTemplateUiState,
    onUiEvent: (EditTemplateUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // The bridge can be null, and every showCard call uses ?., so with no bridge provided, tapping
    // a row or the add row does nothing visible.
    val legacyBridge = LocalLegacyCardBridge.current
    // The click lambdas capture this template snapshot, so template is a remember key and the
    // lambdas are rebuilt when state.edit changes.
    val template = state.edit

    // Centering places the apply button under the card.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // animateContentSize animates the card's height as rows are added or removed.
        SectionCard(
            modifier = Modifier.animateContentSize()
        ) {
            // showDeleteDialog and kindTag are remembered once for each row in this loop, so each
            // break row has its own popover flag.
            template.breaks.forEach { breakInstance ->
                var showDeleteDialog by remember { mutableStateOf(false) }
                val workTimeText = stringResource(R.string.break_is_work_time)
                // Work-time breaks get the localized work-time tag as their subtitle, and other
                // breaks pass null, so the tag is recomputed only when isWorkTime flips.
                val kindTag = remember(breakInstance.isWorkTime) {
                    if (breakInstance.isWorkTime) workTimeText else null
                }

                // The Box stacks the row and its delete popover, so the popover is placed against
                // the top-left of the row it belongs to.
                Box(contentAlignment = Alignment.TopStart) {
                    SectionCardEditItem(
                        label = breakInstance.breakWithStartTimeString(),
                        onClick = remember(legacyBridge, template, breakInstance, onUiEvent) {
                            {
                                // The callback copies breakInstance rather than building a new
                                // Break, so the id is kept and UpdateBreak replaces this exact
                                // break. start and length are unwrapped with .value into startTime
                                // and duration.
                                legacyBridge?.showCard(
                                    ShowLegacyCardRequest.ShowTimeKeyboard(
                                        TimeKeyboardMode.MODE_BREAK,
                                        1,
                                        template,
                                        breakInstance,
                                        onBreakChanged = { start, length, isWorkTime ->
                                            onUiEvent(
                                                EditTemplateUiEvent.UpdateBreak(
                                                    breakInstance.copy(
                                                        startTime = start.value,
                                                        duration = length.value,
                                                        isWorkTime = isWorkTime
                                                    )
                                                )
                                            )
                                        }
                                    )
                                )
                            }
                        },
                        leading = {
                            Icon(
                                Icons.Filled.Delete,
                                contentDescription = null,
                                modifier = Modifier.clickable { showDeleteDialog = true },
                            )
                        },
                        subtitle = kindTag
                    , trailing = {
                        AnimatedContent(
                            targetState = breakInstance.durationString(),
                            transitionSpec = {
                                fadeIn() togetherWith fadeOut()
                            }
                        ) { duration ->
                            Text(
                                text = duration,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    })

                    // Dismissing only clears the local flag. Confirming sends the whole break, and
                    // the row leaves this loop only once the handled event changes
                    // state.edit.breaks.
                    SmallConfirmDeletePopover(
                        visible = showDeleteDialog,
                        onDismiss = remember { { showDeleteDialog = false } },
                        onConfirm = remember(onUiEvent, breakInstance) {
                            { onUiEvent(EditTemplateUiEvent.ConfirmDeleteBreak(breakInstance)) }
                        },
                    )
                }

                // A divider follows every break row, including the last one, which separates it
                // from the add row below.
                SectionCardItemDivider()
            }

            // The add row is always shown after the existing breaks, even when the list is empty.
            val addBreakTitle = stringResource(R.string.Break)

            // Worked example: with template.startTime at 28800.0, the new break gets a fresh
            // base62 id, startTime 32400.0, duration 0.0 and isWorkTime false, and it is sent with
            // NewBreak before the keyboard opens.
            SectionCardEditItem(
                label = addBreakTitle,
                onClick = remember(template, onUiEvent, legacyBridge) {
                    {
                        // New breaks start one hour after the template's start time
                        val newBrk = Break(SuperId.uuidBase62(), template.startTime + 3600.0, 0.0, false)
                        // The new break is added before the keyboard opens, so it stays in the
                        // list even if onBreakChanged is never called.
                        onUiEvent(EditTemplateUiEvent.NewBreak(newBrk))
                        // onBreakChanged copies newBrk, not a fresh Break, so the update targets the id
                        // just added by NewBreak.
                        legacyBridge?.showCard(
                            ShowLegacyCardRequest.ShowTimeKeyboard(
                                TimeKeyboardMode.MODE_BREAK,
                                0,
                                template,
                                newBrk,
                                onBreakChanged = { start, length, isWorkTime ->
                                    onUiEvent(
                                        EditTemplateUiEvent.UpdateBreak(
                                            newBrk.copy(
                                                startTime = start.value,
                                                duration = length.value,
                                                isWorkTime = isWorkTime
                                            )
                                        )
                                    )
                                }
                            )
                        )
                    }
                },
                leading = {
                    Icon(Icons.Filled.Add, contentDescription = null)
                }
            )
        }

        // The button slides in and out as showApplyBreakChanges changes, so edits to breaks alone
        // don't reach other data until the user asks.
        AnimatedVisibility(
            visible = state.showApplyBreakChanges
        ) {
            val applyBreaksText = stringResource(R.string.apply_breaks)
            // Clicking only requests the ApplyDialog.Breaks dialog; the actual apply happens
            // wherever that event is handled. The lambda is remembered against onUiEvent, so it
            // stays the same object across recompositions.
            ApplyChangesButton(
                applyBreaksText,
                remember(onUiEvent) { { onUiEvent(EditTemplateUiEvent.ShowApplyDialog(ApplyDialog.Breaks)) } }
            )
        }
    }
}
