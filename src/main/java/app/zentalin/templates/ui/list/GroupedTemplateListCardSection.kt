/*
 * Draws one job's template list inside a section card that has bottom padding and a capped width.
 * Every value the card content needs is passed unchanged to GroupedTemplateListSection.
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

@Composable
internal fun GroupedTemplateListCardSection(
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
