/*
 * Renders the onboarding step where the user enters their earnings and chooses whether the amount
 * is hourly or monthly. The card keeps no state of its own. It reads state.earnings and
 * state.earningsInterval and reports each edit upward through onEvent as EarningsChanged or
 * EarningsIntervalChanged, so what is shown only changes once the caller passes back new state.
 * Typed text is filtered with the remembered currency formatter's decimal separator and decimal
 * limit before it is sent, and the formatter's visual transformation formats it on screen.
 * PayRatePicker lays out two radio-style pills, PayRatePickerItem, whose selection styling
 * animates.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.zentalin.R
import app.zentalin.common.ui.theme.Theme
import app.zentalin.onboarding.ui.OnboardingCard
import app.zentalin.onboarding.ui.OnboardingEarningsInterval
import app.zentalin.onboarding.ui.OnboardingPageCard
import app.zentalin.onboarding.ui.OnboardingUiEvent
import app.zentalin.onboarding.ui.OnboardingUiState
import app.zentalin.onboarding.ui.components.OnboardingColumnContainer
import app.zentalin.onboarding.ui.components.OnboardingTextField
import app.zentalin.onboarding.ui.components.TypewriterText
import app.zentalin.onboarding.ui.components.filterCurrencyInput
import app.zentalin.onboarding.ui.components.rememberCurrencyFormatter

/**
 * The earnings card asks what the user earns.
 * The user can choose what interval to enter.
 */
@Composable
fun OnboardingEarningsCard(
    state: OnboardingUiState,
    onEvent: (OnboardingUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
) {
    OnboardingPageCard(
        color = OnboardingCard.Earnings.color(),
        contentPadding = contentPadding,
        modifier = modifier,
    ) {
        OnboardingColumnContainer {
            // Four weighted spacers (1, 1, 1 and 1.5, total 4.5) share the leftover vertical
            // space, so the headline, field and picker keep their relative spacing on any screen
            // height. The last spacer gets 1.5 / 4.5, one third of the free space, which pushes
            // the picker up from the bottom.
            Box(Modifier.weight(1f))

            TypewriterText(
                text = stringResource(R.string.onboarding_how_much_paid_text),
                modifier = Modifier
                    .padding(top = 30.dp, bottom = Theme.dimens.contentPadding)
                    .padding(horizontal = Theme.dimens.contentPadding)
                    .widthIn(max = 290.dp),
                style = Theme.types.headline.copy(
                    color = Theme.colors.textWhite,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 21.sp,
                ),
            )
            Text(
                text = stringResource(R.string.onboarding_private_question_text),
                modifier = Modifier
                    .widthIn(max = 290.dp),
                color = Theme.colors.textWhite.copy(alpha = 0.7f),
                textAlign = TextAlign.Center,
                style = Theme.types.normal,
            )

            Box(Modifier.weight(1f))

            // The change lambda below is remembered with the formatter and onEvent as keys, so it
            // is rebuilt only when one of them changes and otherwise stays the same instance
            // across recompositions.
            val currencyFormatter = rememberCurrencyFormatter()
            OnboardingTextField(
                text = state.earnings,
                onValueChange = remember(currencyFormatter, onEvent) {
                    { rawInput: String ->
                        val value = filterCurrencyInput(
                            newValue = rawInput,
                            decimalSeparator = currencyFormatter.decimalSeparator,
                            maxDecimals = currencyFormatter.maxDecimals,
                        )
                        // The filtered value is sent, not the raw input. The field displays
                        // state.earnings, so the text on screen is whatever the state holder
                        // stores after this event.
                        onEvent(OnboardingUiEvent.EarningsChanged(value))
                    }
                },
                placeholder = "0.00",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                visualTransformation = currencyFormatter.visualTransformation,
            )

            Box(Modifier.weight(1f))

            // Keyed on onEvent only, so the picker receives a stable callback unless the event
            // handler itself changes.
            PayRatePicker(
                interval = state.earningsInterval,
                onChange = remember(onEvent) {
                    { interval: OnboardingEarningsInterval ->
                        onEvent(OnboardingUiEvent.EarningsIntervalChanged(interval))
                    }
                },
                modifier = Modifier
                    .padding(horizontal = Theme.dimens.contentPadding),
            )

            Box(Modifier.weight(1.5f))
        }
    }
}

/**
 * A picker for the pay rate interval of the user selected their earnings at.
 */
@Composable
private fun PayRatePicker(
    interval: OnboardingEarningsInterval,
    onChange: (OnboardingEarningsInterval) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both items have weight 1f, so they split the row width equally after the contentPadding gap
    // between them.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Theme.dimens.contentPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The hourly and monthly item of the picker.
        PayRatePickerItem(
            interval = OnboardingEarningsInterval.Hourly,
            selected = interval == OnboardingEarningsInterval.Hourly,
            onSelect = { onChange(it) },
            modifier = Modifier.weight(1f),
        )
        // Selection comes from comparing against the current interval, so only the matching item
        // is marked. An interval other than Hourly or Monthly would leave both items unselected.
        PayRatePickerItem(
            interval = OnboardingEarningsInterval.Monthly,
            selected = interval == OnboardingEarningsInterval.Monthly,
            onSelect = { onChange(it) },
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * An item of the [PayRatePicker].
 * It contains a text of the [interval] and a border if it is [selected].
 */
@Composable
private fun PayRatePickerItem(
    interval: OnboardingEarningsInterval,
    selected: Boolean,
    onSelect: (OnboardingEarningsInterval) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same white is used for the border ring and the inner fill, while the label uses the card
    // colour, so a selected pill reads as card-coloured text on solid white.
    val borderColor = Theme.colors.textWhite
    // The fill fades between 0.7 and 1 alpha and the border between 0 and 1, both over 400 ms. The
    // two stay in step, and an unselected pill remains visible but dimmer, with no ring.
    val textBackgroundAlpha by animateFloatAsState(
        targetValue = if (selected) 1f else 0.7f,
        animationSpec = tween(durationMillis = 400),
    )
    val borderAlpha by animateFloatAsState(
        targetValue = if (selected) 1f else 0f,
        animationSpec = tween(durationMillis = 400),
    )
    // Modifier order matters here. Clipping before the border draws the ring on the circle edge.
    // Clickable comes before the 4 dp padding, so the gap between ring and fill is still tappable.
    // The 6 dp inner padding insets the label. Indication null removes the ripple, and
    // Role.RadioButton marks each pill as a one-of-many choice for accessibility services.
    Box(
        modifier = modifier
            .clip(CircleShape)
            .border(width = 2.dp, color = borderColor.copy(alpha = borderAlpha), shape = CircleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                role = Role.RadioButton,
                onClick = remember(interval, onSelect) { { onSelect(interval) } },
            )
            .padding(4.dp)
            .background(color = borderColor.copy(alpha = textBackgroundAlpha), shape = CircleShape)
            .padding(6.dp),
    ) {
        // The label text comes from the interval's string resource. Its card-coloured text
        // contrasts with the white fill behind it.
        Text(
            text = stringResource(interval.label),
            modifier = Modifier.fillMaxWidth(),
            color = OnboardingCard.Earnings.color(),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
    }
}
