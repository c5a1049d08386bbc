/*
 * Renders the start/end part of the template editor: an all-day switch and, while all-day is off,
 * Start and End rows that show the template's times and open a time keyboard through the legacy
 * card bridge when tapped. Every user action leaves as an EditTemplateUiEvent passed to onEvent.
 * The card keeps no state of its own beyond the remembered time strings, so new values show only
 * when the caller passes a new EditTemplateUiState. Below the rows, an apply button appears when
 * the state flags pending time or all-day changes. The apply dialog opens and closes according to
 * the state's currentApplyDialog value.
 */
package app.zentalin.templates.ui.edit.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.zentalin.R
import app.zentalin.common.ui.components.SectionCardEditItem
import app.zentalin.common.ui.components.ZentalinSwitch
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.interop.LocalLegacyCardBridge
import app.zentalin.common.ui.interop.ShowLegacyCardRequest
import app.zentalin.common.ui.keyboard.TimeKeyboardMode
import app.zentalin.common.utils.LocalCalUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.templates.ui.edit.ApplyDialog
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import app.zentalin.templates.ui.edit.EditTemplateUiState

/**
 * The state supplies both the template being edited (state.edit) and the flags that drive the
 * apply button and dialog. onEvent receives every change request, so the caller's reducer decides
 * what the card shows next.
 */
@Composable
fun StartEndCard(
    state: EditTemplateUiState,
    onEvent: (EditTemplateUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // The calendar util turns each stored time into the short text shown in the rows and in the
    // dialog message.
    val util = LocalCalUtil.current
    // The bridge can be null. The ?. calls below then skip showing the keyboard, so tapping a row
    // does nothing.
    val legacyCardBridge = LocalLegacyCardBridge.current
    // The template is read once per composition. Every row, both keyboard requests and the dialog
    // title use this same snapshot.
    val template = state.edit

    // This is keyed only on startTime, so formatting runs again only when the start value changes.
    // The same string feeds both the Start row and the dialog message, so the two always match.
    val startText = remember(template.startTime) {
        util.formattedTimeShort(TimeInterval(template.startTime))
    }
    // This follows the same keying as startText, but on endTime. The End row and the dialog's
    // second argument share this string.
    val endText = remember(template.endTime) {
        util.formattedTimeShort(TimeInterval(template.endTime))
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Section 1: All Day
        SectionCard {
            // The switch's checked value comes from template.allDay, not from local state. After a
            // tap it moves only once the caller handles ChangeAllDay and recomposes with the
            // updated template.
            SectionCardEditItem(
                label = stringResource(R.string.all_day)
            , trailing = {
                ZentalinSwitch(
                    checked = template.allDay,
                    onCheckedChange = { value ->
                        onEvent(EditTemplateUiEvent.ChangeAllDay(value))
                    }
                )
            })

            // The Start and End rows are hidden whenever allDay is true. Their remembered texts
            // are still computed, because the dialog message below uses them.
            Expandable(
                visible = !template.allDay
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Both rows below open the same start/end keyboard and differ only in initialSection: 0
                    // for Start, 1 for End. Either row reports start and end together through
                    // ChangeStartEnd, never one value alone.
                    SectionCardItemDivider()

                    // Start Time
                    SectionCardEditItem(
                        label = stringResource(R.string.Start),
                        onClick = {
                            legacyCardBridge?.showCard(
                                ShowLegacyCardRequest.ShowTimeKeyboard(
                                    mode = TimeKeyboardMode.MODE_START_END,
                                    initialSection = 0,
                                    template = template,
                                    onStartEndChanged = { start, end ->
                                        onEvent(EditTemplateUiEvent.ChangeStartEnd(start, end))
                                    }
                                )
                            )
                        }
                    , trailing = {
                        AnimatedContent(
                            targetState = startText,
                            transitionSpec = { fadeIn() togetherWith fadeOut() }
                        ) { text ->
                            Text(
                                text = text,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    })

                    // This divider separates Start from End. The first divider above separates the
                    // rows from the all-day switch.
                    SectionCardItemDivider()

                    // End Time
                    SectionCardEditItem(
                        label = stringResource(R.string.End),
                        onClick = {
                            legacyCardBridge?.showCard(
                                ShowLegacyCardRequest.ShowTimeKeyboard(
                                    mode = TimeKeyboardMode.MODE_START_END,
                                    initialSection = 1,
                                    template = template,
                                    onStartEndChanged = { start, end ->
                                        onEvent(EditTemplateUiEvent.ChangeStartEnd(start, end))
                                    }
                                )
                            )
                        }
                    , trailing = {
                        AnimatedContent(
                            targetState = endText,
                            transitionSpec = { fadeIn() togetherWith fadeOut() }
                        ) { text ->
                            Text(
                                text = text,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    })
                }
            }
        }

        // Apply Changes Button
        AnimatedVisibility(
            visible = state.showApplyTimeChanges || state.showApplyAllDayChanges
        ) {
            // The branch order sets the priority. If both flags are true, only the Apply times
            // button is shown. When neither flag is true, AnimatedVisibility hides the area, and
            // the when has no matching branch.
            when {
                state.showApplyTimeChanges -> ApplyChangesButton(
                    text = stringResource(R.string.apply_times),
                    onClick = {
                        onEvent(EditTemplateUiEvent.ShowApplyDialog(ApplyDialog.Times))
                    }
                )
                // This button shows only when the time flag is false. It sets ApplyDialog.AllDay,
                // but the dialog at the end of this function opens only for ApplyDialog.Times.
                // That dialog counts state.eventChanges.time entries to remove and closes by
                // sending ApplyDialog.None.
                state.showApplyAllDayChanges -> ApplyChangesButton(
                    text = stringResource(R.string.apply_all_day),
                    onClick = {
                        onEvent(EditTemplateUiEvent.ShowApplyDialog(ApplyDialog.AllDay))
                    }
                )
            }
        }
    }

    // Apply Changes Dialog
    ApplyChangesDialog(
        dialogIsOpen = state.inputs.currentApplyDialog == ApplyDialog.Times,
        closeDialog = { onEvent(EditTemplateUiEvent.ShowApplyDialog(ApplyDialog.None)) },
        isSaving = state.inputs.applyDialogLoading,
        message = stringResource(
            R.string.messagebox_times_title,
            startText,
            endText,
            template.title
        ),
        saveWithRemovingEntries = { onEvent(EditTemplateUiEvent.ApplyTimesInCalendar) },
        numEntriesToRemove = state.eventChanges.time.size
    )
}
