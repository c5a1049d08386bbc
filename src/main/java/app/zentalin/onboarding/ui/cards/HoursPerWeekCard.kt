/*
 * Renders the onboarding card where the user picks weekly hours: a typewriter-animated prompt
 * above a number picker of half-hour values. The picker reads its current value from
 * state.hoursPerWeek and sends each change out as a HoursPerWeekChanged event, so the selection
 * moves only when the caller feeds the updated state back in. Labels come from a locale-aware
 * formatter that is rebuilt only when the device locale changes.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.zentalin.R
import app.zentalin.common.ui.components.NumberPicker
import app.zentalin.common.ui.theme.Theme
import app.zentalin.onboarding.ui.OnboardingCard
import app.zentalin.onboarding.ui.OnboardingPageCard
import app.zentalin.onboarding.ui.OnboardingUiEvent
import app.zentalin.onboarding.ui.OnboardingUiState
import app.zentalin.onboarding.ui.LocalOnboardingCardColor
import app.zentalin.onboarding.ui.components.OnboardingColumnContainer
import app.zentalin.onboarding.ui.components.TypewriterText

import java.text.NumberFormat

@Composable
fun OnboardingHoursPerWeekCard(
    state: OnboardingUiState,
    onEvent: (OnboardingUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues,
) {
    val textColor = Theme.colors.textWhite

    OnboardingPageCard(
        color = OnboardingCard.HoursPerWeek.color(),
        contentPadding = paddingValues,
        modifier = modifier,
    ) {
        OnboardingColumnContainer {

            // Weighted spacers (1, 1 and 2) split the column's leftover height: a quarter goes
            // above the prompt, a quarter between prompt and picker, and half below the picker.
            Box(modifier = Modifier.weight(1f))

            val introText = stringResource(R.string.onboarding_hours_per_week_text)
            val textStyle = Theme.types.headline.copy(
                color = Theme.colors.textWhite,
                fontWeight = FontWeight.SemiBold,
                fontSize = 21.sp,
            )
            TypewriterText(
                text = introText,
                style = textStyle,
                modifier = Modifier
                    .padding(top = 30.dp, bottom = Theme.dimens.contentPadding)
                    .padding(horizontal = Theme.dimens.contentPadding)
                    .widthIn(max = 290.dp),
            )

            Box(modifier = Modifier.weight(1f))

            val numberFormat = rememberNumberFormatter()
            // 0 to 80 hours in half-hour steps
            val values = remember {
                (0..160).map { index ->
                    index * 0.5f
                }
            }
            // Keyed on state.hoursPerWeek, so the picker value follows the state each time it
            // changes.
            val valueIndex = remember(state.hoursPerWeek) { state.hoursPerWeek }

            // The list holds 161 entries, entry i being i * 0.5, so entry 3 is labelled 1.5 and
            // entry 160 is labelled 80.0.
            NumberPicker(
                list = values,
                value = valueIndex,
                onValueChanged = { newValueIndex ->
                    onEvent(OnboardingUiEvent.HoursPerWeekChanged(newValueIndex))
                },
                textColor = textColor,
                modifier = Modifier
                    .padding(top = 30.dp, bottom = Theme.dimens.contentPadding)
                    .padding(horizontal = Theme.dimens.contentPadding),
                textPadding = 0.dp,
                backgroundColor = LocalOnboardingCardColor.current,
                itemLabel = { value ->
                    numberFormat.format(value)
                },
                itemHeight = 36.dp,
            )

            Box(modifier = Modifier.weight(2f))
        }
    }
}

@Composable
private fun rememberNumberFormatter(): NumberFormat {
    // The first configured locale is the primary one; using it as the remember key rebuilds the
    // formatter when the user switches language.
    val locale = LocalConfiguration.current.locales[0]

    return remember(locale) {
        val formatter = NumberFormat.getNumberInstance(locale)
        // Equal minimum and maximum give exactly one fraction digit, so 2.0f formats as "2.0" in
        // US English and "2,0" in German.
        formatter.minimumFractionDigits = 1
        formatter.maximumFractionDigits = 1

        formatter
    }
}
