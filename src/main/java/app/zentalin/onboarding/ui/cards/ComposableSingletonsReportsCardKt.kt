/*
 * Holds composable lambdas for the reports onboarding card. reportItem turns a Report element and
 * its selected flag into an OnboardingListItemCard, with the localized description as detail text
 * and ReportExample as the body. The private preview lambdas wrap OnboardingReportsCard in the
 * page scaffold, using report elements built from the current context.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import app.zentalin.onboarding.ui.OnboardingCard
import app.zentalin.onboarding.ui.OnboardingData
import app.zentalin.onboarding.ui.OnboardingPageScaffold
import app.zentalin.onboarding.ui.OnboardingUiState
import app.zentalin.onboarding.ui.components.OnboardingListElement
import app.zentalin.onboarding.ui.components.OnboardingListItemCard

/**
 * ComposableSingletons pro ReportsCard
 */
internal object ComposableSingletonsReportsCardKt {
    
    // Lambda pro item rendering v ReportsCard
    
    internal var reportItem: @Composable (OnboardingListElement.Report, Boolean) -> Unit = {
        report, selected ->
        val description = stringResource(report.descriptionRes)
        
        OnboardingListItemCard(
            element = report,
            checked = selected,
            detail = description,
            content = {
                ReportExample(report)
            },
        )
    }
    
    /**
     * Unlike the other card previews, Continue is enabled here, although onContinue still does
     * nothing.
     */
    private var previewScaffold: @Composable () -> Unit = {
        val card = OnboardingCard.Reports
        
        OnboardingPageScaffold(
            continueEnabled = true,
            progress = card.progress,
            color = card.color(),
            onContinue = {},
            contents = previewContent,
        )
    }
    
    /**
     * createReportElements returns a map, and its values are listed in the map's iteration order
     * to form reportElements. nextCard is set to ViewMode, and the padding goes through the
     * contentPadding parameter rather than paddingValues.
     */
    private var previewContent: @Composable (PaddingValues) -> Unit = { paddingValues ->
        val reportElements = OnboardingData.createReportElements(LocalContext.current).values.toList()
        val uiState = OnboardingUiState(
            currentCard = OnboardingCard.Reports,
            nextCard = OnboardingCard.ViewMode,
            reportElements = reportElements,
        )
        OnboardingReportsCard(
            state = uiState,
            onEvent = {},
            contentPadding = paddingValues,
        )
    }
}
