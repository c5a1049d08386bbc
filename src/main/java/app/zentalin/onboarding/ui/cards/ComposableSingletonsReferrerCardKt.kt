/*
 * Holds composable lambdas for the referrer onboarding card, which asks where the user heard of
 * the app. sourceItem draws one selectable row from a Source element and its selected flag: a
 * drawable icon or an emoji, then the localized title, then a trailing checkbox. The private
 * preview lambdas nest the same way as on the other cards, with previewScaffold supplying the page
 * frame and previewContent supplying a state with one source selected.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.zentalin.common.ui.theme.Theme
import app.zentalin.onboarding.ui.OnboardingCard
import app.zentalin.onboarding.ui.OnboardingData
import app.zentalin.onboarding.ui.OnboardingPageScaffold
import app.zentalin.onboarding.ui.OnboardingUiState
import app.zentalin.onboarding.ui.components.OnboardingCheckbox
import app.zentalin.onboarding.ui.components.OnboardingListElement

/**
 * ComposableSingletons pro ReferrerCard
 */
internal object ComposableSingletonsReferrerCardKt {
    
    // Lambda pro item rendering v ReferrerCard
    internal var sourceItem: @Composable (OnboardingListElement.Source, Boolean) -> Unit = {
        source, selected ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Icon from drawable or emoji from string
            val icon = source.icon
            // A drawable icon wins whenever it is present, and the emoji is then ignored even if
            // it is set. Padding is applied before size, so the image area is 26 dp inside 15 dp
            // on each side, for a footprint of 15 + 26 + 15 = 56 dp.
            if (icon != null) {
                // Use icon from drawable resources
                Image(
                    painter = painterResource(id = icon),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(15.dp)
                        .size(26.dp),
                    contentScale = ContentScale.Fit,
                )
            } else {
                // Fallback: use emoji text
                val emoji = source.emoji ?: ""
                // This path runs only when the icon is null. A null emoji becomes an empty string,
                // so the Text is still emitted with its 15 dp padding and the row layout keeps the
                // same children.
                Text(
                    text = emoji,
                    fontSize = 24.sp,
                    modifier = Modifier.padding(15.dp),
                )
            }
            
            // Title
            Text(
                text = source.name(),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
            
            // This spacer takes the remaining width and keeps the checkbox flush against the end
            // edge, whether the leading slot holds an image or an emoji.
            Box(Modifier.weight(1f))
            
            // Checkbox
            OnboardingCheckbox(
                checked = selected,
                modifier = Modifier.padding(end = Theme.dimens.contentPadding),
            )
        }
    }
    
    /**
     * The card's progress and color() come from OnboardingCard.Referrer, and Continue stays
     * disabled with an empty callback. previewContent is looked up only when this lambda executes.
     */
    private var previewScaffold: @Composable () -> Unit = {
        val card = OnboardingCard.Referrer
        
        OnboardingPageScaffold(
            continueEnabled = false,
            progress = card.progress,
            color = card.color(),
            onContinue = {},
            contents = previewContent,
        )
    }
    
    /**
     * Unlike the profession preview, the source list is passed in explicitly from
     * OnboardingData.createSourceElements(). The copy selects its second entry (index 1), so that
     * list needs at least two entries. Events are dropped, so the preview selection is fixed.
     */
    private var previewContent: @Composable (PaddingValues) -> Unit = { paddingValues ->
        val uiState = OnboardingUiState(
            currentCard = OnboardingCard.Referrer,
            sourceElements = OnboardingData.createSourceElements(),
        )
        val mockState = uiState.copy(
            selectedSources = listOf(uiState.sourceElements[1]),
        )
        
        OnboardingReferrerCard(
            state = mockState,
            onEvent = {},
            paddingValues = paddingValues,
        )
    }
}
