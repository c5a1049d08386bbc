/*
 * Shows the onboarding page that asks for a custom profession: an animated prompt above a single
 * text field. The field is controlled: it shows `state.customProfession`, and each edit is sent
 * upward as `CustomProfessionChanged`, so typed text appears only after the state holder handles
 * that event. Three weighted spacers position the prompt and field vertically.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.zentalin.R
import app.zentalin.common.ui.theme.Theme
import app.zentalin.onboarding.ui.OnboardingCard
import app.zentalin.onboarding.ui.OnboardingPageCard
import app.zentalin.onboarding.ui.OnboardingUiEvent
import app.zentalin.onboarding.ui.OnboardingUiState
import app.zentalin.onboarding.ui.components.OnboardingColumnContainer
import app.zentalin.onboarding.ui.components.OnboardingTextField
import app.zentalin.onboarding.ui.components.TypewriterText

@Composable
internal fun OnboardingProfessionOtherCard(
    state: OnboardingUiState,
    onEvent: (OnboardingUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
) {
    // The card background comes from the `ProfessionOther` entry's color, so this page's colour is
    // set in `OnboardingCard`, not here.
    OnboardingPageCard(
        color = OnboardingCard.ProfessionOther.color(),
        contentPadding = contentPadding,
        modifier = modifier,
    ) {
        // The spacer weights 1, 1 and 2 split the leftover height. With 400dp spare, 100dp goes
        // above the prompt, 100dp between prompt and field, and 200dp below the field.
        OnboardingColumnContainer {

            // Spacer top
            Box(modifier = Modifier.weight(1f))

            // The padding wraps the `widthIn` cap, so the text itself is at most 290dp wide, with
            // the padding added outside that width.
            TypewriterText(
                text = stringResource(R.string.onboarding_profession_text),
                style = Theme.types.headline.copy(
                    color = Theme.colors.textWhite,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
                modifier = Modifier
                    .padding(top = 30.dp, bottom = Theme.dimens.contentPadding)
                    .padding(horizontal = Theme.dimens.contentPadding)
                    .widthIn(max = 290.dp),
            )

            // Spacer center
            Box(modifier = Modifier.weight(1f))

            // `orEmpty()` turns a null profession into an empty string, so the field starts blank
            // and shows the placeholder.
            OnboardingTextField(
                text = state.customProfession.orEmpty(),
                onValueChange = {
                    onEvent(OnboardingUiEvent.CustomProfessionChanged(it))
                },
                placeholder = stringResource(R.string.onboarding_healthcare),
            )

            // Spacer bottom
            Box(modifier = Modifier.weight(2f))
        }
    }
}
