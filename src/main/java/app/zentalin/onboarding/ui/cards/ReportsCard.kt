/*
 * Renders the onboarding page where report types are chosen, plus a preview block for a single
 * report. OnboardingReportsCard puts a list view inside the reports-coloured page card. The list
 * gets its elements and selection from the UI state, and it sends every change back as a
 * ReportsSelected event. ReportExample takes its tint from whatever LocalOnboardingCardColor
 * currently holds. It draws each line through the private ReportExampleRow.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.components.FontIcon
import app.zentalin.common.ui.components.FontIconName
import app.zentalin.common.ui.theme.Theme
import app.zentalin.onboarding.ui.LocalOnboardingCardColor
import app.zentalin.onboarding.ui.OnboardingCard
import app.zentalin.onboarding.ui.OnboardingPageCard
import app.zentalin.onboarding.ui.OnboardingUiEvent
import app.zentalin.onboarding.ui.OnboardingUiState
import app.zentalin.onboarding.ui.components.OnboardingListElement
import app.zentalin.onboarding.ui.components.OnboardingListView

@Composable
fun OnboardingReportsCard(
    state: OnboardingUiState,
    onEvent: (OnboardingUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
) {
    // The page card uses the Reports entry's colour, and padding and modifier pass through
    // unchanged.
    OnboardingPageCard(
        color = OnboardingCard.Reports.color(),
        contentPadding = contentPadding,
        modifier = modifier,
    ) {
        // Selection is not kept locally. Each change becomes a ReportsSelected event holding only
        // the Report elements of the new selection. The view shakes while state.showContinueError
        // is true, and each item is drawn by reportItem after its element is cast to Report.
        OnboardingListView(
            question = stringResource(R.string.onboarding_report_list_view_text),
            selectedButtons = state.selectedReports,
            onSelectedButtonsChange = {
                onEvent(OnboardingUiEvent.ReportsSelected(it.filterIsInstance<OnboardingListElement.Report>()))
            },
            false,
            isShaking = state.showContinueError,
            true,
            buttons = state.reportElements,
        ) { report, isSelected ->
            ComposableSingletonsReportsCardKt.reportItem(report as OnboardingListElement.Report, isSelected)
        }
    }
}

@Composable
fun ReportExample(report: OnboardingListElement.Report, modifier: Modifier = Modifier) {
    // The background is this colour at half alpha, so the preview follows the tint of the
    // surrounding card.
    val color = LocalOnboardingCardColor.current
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(color.copy(alpha = 0.5f))
            .padding(horizontal = Theme.dimens.mediumContentPadding, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // There is one row per exampleRows entry, in list order. An empty list leaves only the
        // divider and the total row.
        report.exampleRows.forEach { row ->
            ReportExampleRow(row.icon, row.label, row.value)
        }

        HorizontalDivider(
            modifier = Modifier.padding(vertical = Theme.dimens.smallContentPadding),
            color = Theme.colors.textWhite,
        )

        // The total row has no icon. The resource string fills the left text slot and
        // exampleTotalValue fills the right label slot.
        ReportExampleRow(
            text = stringResource(report.exampleTotalLabel),
            label = report.exampleTotalValue,
        )
    }
}

@Composable
private fun ReportExampleRow(
    icon: FontIconName? = null,
    text: String,
    label: String,
    modifier: Modifier = Modifier,
) {
    // The icon and both texts share this single tint.
    val tint = Theme.colors.textWhite
    Row(
        modifier = modifier.heightIn(min = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null icon draws neither icon nor spacer, so the text starts at the row's left edge.
        icon?.let {
            FontIcon(
                name = icon,
                color = tint,
            )
            Spacer(Modifier.width(Theme.dimens.smallContentPadding))
        }
        Text(
            text = text,
            color = tint,
            fontWeight = FontWeight.SemiBold,
            style = Theme.types.normal,
        )
        // This weighted Box takes all leftover width and pushes label to the right edge. For
        // example, on a 300dp row whose other content is 200dp wide, the Box fills the remaining
        // 100dp.
        Box(Modifier.weight(1f))
        Text(
            text = label,
            color = tint,
            fontWeight = FontWeight.SemiBold,
            style = Theme.types.normal,
        )
    }
}
