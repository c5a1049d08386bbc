/*
 * Holds composable lambdas for the profession onboarding card. professionItem draws one selectable
 * row from a Profession element and its selected flag: the emoji, then the localized title, then a
 * trailing checkbox. The two private lambdas build a preview. previewScaffold wraps previewContent
 * in the page scaffold, and previewContent feeds OnboardingProfessionCard a state with one
 * profession already selected.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.zentalin.common.ui.theme.Theme
import app.zentalin.onboarding.ui.OnboardingCard
import app.zentalin.onboarding.ui.OnboardingPageScaffold
import app.zentalin.onboarding.ui.OnboardingUiState
import app.zentalin.onboarding.ui.components.OnboardingCheckbox
import app.zentalin.onboarding.ui.components.OnboardingListElement

/**
 * ComposableSingletons pro ProfessionCard
 */
internal object ComposableSingletonsProfessionCardKt {
    
    // Lambda pro item rendering v ProfessionCard
    
    internal var professionItem: @Composable (OnboardingListElement.Profession, Boolean) -> Unit = {
        profession, selected ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Emoji icon
            Text(
                text = profession.emoji,
                fontSize = 24.sp,
                modifier = Modifier.padding(15.dp),
            )
            
            // Title
            Text(
                text = profession.name(),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
            
            // The weighted empty Box takes all the width left after the emoji and title, which
            // pushes the checkbox to the row's end edge; without it the checkbox would sit right
            // after the title.
            Box(Modifier.weight(1f))
            
            // Checkbox
            OnboardingCheckbox(
                checked = selected,
                modifier = Modifier.padding(end = Theme.dimens.contentPadding),
            )
        }
    }
    
    /**
     * Continue is disabled and its callback does nothing, so the preview never advances.
     * previewContent is read only when this lambda runs, so declaring it later in the object does
     * not leave it unset here.
     */
    private var previewScaffold: @Composable () -> Unit = {
        val card = OnboardingCard.Profession
        
        OnboardingPageScaffold(
            continueEnabled = false,
            progress = card.progress,
            color = card.color(),
            onContinue = {},
            contents = previewContent,
        )
    }
    
    /**
     * Builds the default state for the Profession card, then copies it with the fourth
     * professionElements entry (index 3) selected. That default list must hold at least four
     * entries, or the index throws IndexOutOfBoundsException. onEvent ignores every event, so
     * tapping rows in the preview changes no selection.
     */
    private var previewContent: @Composable (PaddingValues) -> Unit = { paddingValues ->
        val uiState = OnboardingUiState(currentCard = OnboardingCard.Profession)
        val mockState = uiState.copy(
            selectedProfessions = listOf(uiState.professionElements[3]),
        )
        
        OnboardingProfessionCard(
            state = mockState,
            onEvent = {},
            paddingValues = paddingValues,
        )
    }
}
