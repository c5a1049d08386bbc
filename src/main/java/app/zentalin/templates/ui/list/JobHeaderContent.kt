/*
 * Draws a job's header and wires its click to ToggleJobExpandedAction, which shares
 * revealedItemKey and jobExpanded with the rest of the list.
 */
package app.zentalin.templates.ui.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.compose.composeIf

@Composable
internal fun JobHeaderContent(
    hasMultipleJobs: Boolean,
    jobExpanded: MutableState<Boolean>,
    job: Calendar,
    revealedItemKey: MutableState<String?>
) {
        // The remembered action is keyed on jobExpanded only, so the same instance is reused while
        // that state object stays the same.
        val onClick = remember(jobExpanded) {
            ToggleJobExpandedAction(revealedItemKey, jobExpanded)
        }
        TemplateJobHeader(
            clickEnabled = hasMultipleJobs,
            onClick = onClick,
            job = job,
            trailing = composeIf(hasMultipleJobs) {
                ArrowIconContent(jobExpanded)
            }
        )
}
