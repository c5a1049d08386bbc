/*
 * Draws one job's template list inside a section card that has bottom padding and a capped width.
 * The object holds every value the card content needs and passes each one unchanged to
 * GroupedTemplateListSection when invoked. The caller builds it with a job and that job's
 * templates, then calls invoke() from composable code.
 */
package app.zentalin.templates.ui.list

import android.app.Activity
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.theme.Theme
import app.zentalin.event.domain.models.Event
import app.zentalin.purchase.paywall.ui.maxCardWidth
import app.zentalin.templates.domain.Template

internal class GroupedTemplateListCardSection(
    private val templates: List<Template>,
    private val handleUiEvent: (GroupedTemplateUiEvent) -> Unit,
    private val canAddTemplate: Boolean,
    private val uiState: GroupedTemplateListUiState,
    private val revealedItemKey: MutableState<String?>,
    private val activity: Activity?,
    private val onTemplateClick: ((Template) -> Unit)?,
    private val selectedEntry: Event?,
    private val job: Calendar,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // The bottom padding comes before maxCardWidth, so the padding adds space below the card
        // while the width cap limits the card itself.
        SectionCard(
            modifier = Modifier
                .padding(bottom = Theme.dimens.contentPadding)
                .maxCardWidth()
        ) {
            GroupedTemplateListSection(
                templates = templates,
                handleUiEvent = handleUiEvent,
                canAddTemplate = canAddTemplate,
                uiState = uiState,
                revealedItemKey = revealedItemKey,
                activity = activity,
                onTemplateClick = onTemplateClick,
                selectedEntry = selectedEntry,
                job = job,
            )
        }
    }
}
