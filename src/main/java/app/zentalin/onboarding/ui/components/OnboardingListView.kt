/*
 * Shows an onboarding question with TypewriterText, then a vertical list of selectable answer
 * rows, and reports each tap back to the caller as a new selection list instead of keeping the
 * selection itself. Rows start as a flat, square-cornered stack with no gaps. Once TypewriterText
 * calls the lambda passed to it, that lambda sets target corner radius and spacing values, and
 * bouncy springs animate the rows into separated pill or rounded shapes. The first, middle and
 * last rows use different shapes, so the outer corners of the stack are fixed at their final
 * radius while the inner corners animate. A tap goes to a single-select or multi-select toggle
 * helper, and that helper builds the next list.
 */
package app.zentalin.onboarding.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.zentalin.common.ui.compose.shake
import app.zentalin.common.ui.theme.Theme

/**
 * Damping below 1 lets the spring overshoot before it settles, and the Int threshold of 1 ends the
 * animation once it is within one unit of the target.
 */
private val MediumBouncySpring = spring(
    dampingRatio = 0.4f,
    stiffness = 300f,
    visibilityThreshold = 1
)

/**
 * Float version of the same spring, used for dp radii and spacing, which settles within 0.1.
 */
private val MediumBouncySpringFloat = spring(
    dampingRatio = 0.4f,
    stiffness = 300f,
    visibilityThreshold = 0.1f
)

/**
 * Target radius for the Rounded shape, equal to the 26f set in the typewriter lambda; the finish
 * check compares against it.
 */
private val FinalRoundedValue = 26.dp
/**
 * An Int passed to RoundedCornerShape is a percentage, so 50 makes the row ends fully
 * semicircular.
 */
private val FinalPillValue = 50

/**
 * The caller owns the selection: selectedButtons is only read, and row membership is found with
 * equality-based contains.
 */
@Composable
fun OnboardingListView(
    question: String,
    selectedButtons: List<OnboardingListElement>,
    onSelectedButtonsChange: (List<OnboardingListElement>) -> Unit,
    showPrivateQuestion: Boolean = false,
    isShaking: Boolean = false,
    allowMultipleSelection: Boolean = false,
    topPadding: Dp = 30.dp,
    buttons: List<OnboardingListElement>,
    backgroundColor: Color = Theme.colors.backgroundCard,
    shape: OnboardingListElementShape = OnboardingListElementShape.Rounded,
    content: @Composable (button: OnboardingListElement, isAnswered: Boolean) -> Unit
) {
    // Animation states
    var currentCornerRadius by rememberSaveable {
        // Starts at 0 so the rows begin square; rememberSaveable keeps the reached target across
        // recreation, so the animation is not replayed from zero.
        mutableIntStateOf(0)
    }

    var currentRoundedCornerRadius by rememberSaveable {
        mutableFloatStateOf(0f)
    }

    // Zero spacing at first, so the rows touch until the typewriter lambda sets the target.
    var currentButtonSpacing by rememberSaveable {
        mutableFloatStateOf(0f)
    }

    // Each animated value follows its target with the bouncy springs above, so radius and spacing
    // briefly overshoot.
    val animatedCornerRadius by animateIntAsState(currentCornerRadius, MediumBouncySpring)
    val animatedRoundedCornerRadius by animateFloatAsState(currentRoundedCornerRadius, MediumBouncySpringFloat)
    val animatedButtonSpacing by animateFloatAsState(currentButtonSpacing, MediumBouncySpringFloat)

    // Wrapping derivedStateOf in remember makes readers recompose only when the boolean flips, not
    // on every animation frame. Only one radius is ever animated for a given shape, so checking
    // either one covers both shapes.
    val hasAnyRadiusAnimationsFinished = remember {
        derivedStateOf {
            animatedCornerRadius == FinalPillValue || animatedRoundedCornerRadius.dp == FinalRoundedValue
        }
    }

    OnboardingColumnContainer {
        TypewriterText(
            question,
            modifier = Modifier
                .padding(top = topPadding, bottom = Theme.dimens.contentPadding)
                .widthIn(max = 290.dp),
            {
                // Only the radius that matches the shape gets a target; the other stays at 0 and
                // is never read for drawing.
                when (shape) {
                    OnboardingListElementShape.Pill -> {
                        currentCornerRadius = 50
                    }
                    OnboardingListElementShape.Rounded -> {
                        currentRoundedCornerRadius = 26f
                    }
                }

                // Both shapes share the same 12dp spacing target.
                currentButtonSpacing = 12f
            },
            style = Theme.types.headline.copy(
                color = Theme.colors.textWhite,
                fontSize = 21.sp,
                fontWeight = FontWeight.SemiBold
            )
        )

        if (showPrivateQuestion) {
            Text(
                "Private question text",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 20.dp),
                style = Theme.types.normal.copy(
                    color = Color.White.copy(alpha = 0.7f),
                    textAlign = TextAlign.Center
                )
            )
        }

        // Button shape based on first/last position
        val firstShape = remember(animatedCornerRadius, animatedRoundedCornerRadius, shape) {
            // The top corners are fixed at the final value and the bottom corners animate. For
            // example, a Pill goes from 50%/50%/0%/0% to 50% on every corner.
            when (shape) {
                OnboardingListElementShape.Pill -> {
                    RoundedCornerShape(
                        FinalPillValue,
                        FinalPillValue,
                        animatedCornerRadius,
                        animatedCornerRadius
                    )
                }
                OnboardingListElementShape.Rounded -> {
                    RoundedCornerShape(
                        FinalRoundedValue,
                        FinalRoundedValue,
                        animatedRoundedCornerRadius.dp,
                        animatedRoundedCornerRadius.dp
                    )
                }
            }
        }

        // Middle rows animate all four corners together.
        val middleShape = remember(animatedCornerRadius, animatedRoundedCornerRadius, shape) {
            when (shape) {
                OnboardingListElementShape.Pill -> RoundedCornerShape(animatedCornerRadius)
                OnboardingListElementShape.Rounded -> RoundedCornerShape(animatedRoundedCornerRadius.dp)
            }
        }

        // Mirror of the first shape: the top corners animate while the bottom corners stay at the
        // final value.
        val lastShape = remember(animatedCornerRadius, animatedRoundedCornerRadius, shape) {
            when (shape) {
                OnboardingListElementShape.Pill -> {
                    RoundedCornerShape(
                        animatedCornerRadius,
                        animatedCornerRadius,
                        FinalPillValue,
                        FinalPillValue
                    )
                }
                OnboardingListElementShape.Rounded -> {
                    RoundedCornerShape(
                        animatedRoundedCornerRadius.dp,
                        animatedRoundedCornerRadius.dp,
                        FinalRoundedValue,
                        FinalRoundedValue
                    )
                }
            }
        }

        // Padding of half the spacing on top and bottom, so 12dp spacing gives 6dp, which grows
        // along with the gaps.
        Column(
            modifier = Modifier
                .padding(vertical = animatedButtonSpacing.dp / 2)
                .shake(trigger = isShaking),
            verticalArrangement = Arrangement.spacedBy(animatedButtonSpacing.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // isSelected depends on equality, so an element equal to one in selectedButtons counts
            // as selected.
            buttons.forEachIndexed { index, element ->
                val isSelected = selectedButtons.contains(element)

                // Animate background color based on selection
                val selectedColor = getSelectedColor(backgroundColor)

                // Recomputed when the selection or either color changes.
                val targetColor = remember(isSelected, selectedColor, backgroundColor) {
                    // Either the theme-adjusted selected color or the plain background color,
                    // which animateColorAsState then fades between.
                    if (isSelected) selectedColor else backgroundColor
                }

                // tween() with its defaults fades the row between the unselected and selected
                // colors on each toggle.
                val backgroundColorProp by animateColorAsState(
                    targetValue = targetColor,
                    animationSpec = tween()
                )

                // Index 0 is matched first, so in a one-row list that row gets firstShape.
                val currentShape = when (index) {
                    0 -> firstShape
                    buttons.lastIndex -> lastShape
                    else -> middleShape
                }

                // Keyed only on the finish flag, so this captures currentShape once, when the flag
                // flips, and does not follow later radius frames. Before then, the rectangle clip
                // leaves the click indication square.
                val hoverShape = remember(hasAnyRadiusAnimationsFinished.value) {
                    if (hasAnyRadiusAnimationsFinished.value) currentShape else RectangleShape
                }

                // Clipping happens before background and clickable, so the hover shape also bounds
                // the click indication, while the background always draws with the live animated
                // shape.
                val finalModifier = Modifier
                    .fillMaxWidth()
                    .clip(hoverShape)
                    .background(backgroundColorProp, currentShape)
                    .clickable(
                        onClickLabel = element.name(),
                        role = Role.RadioButton,
                        onClick = {
                            // Toggle selection
                            if (allowMultipleSelection) {
                                // Multi-select adds or removes only the tapped element.
                                multiToggleSelection(element, selectedButtons, onSelectedButtonsChange)
                            } else {
                                // Single-select replaces the whole selection.
                                singleToggleSelection(element, selectedButtons, onSelectedButtonsChange)
                            }
                        }
                    )

                Box(
                    modifier = finalModifier
                ) {
                    content(element, isSelected)
                }
            }
        }

        // Fixed bottom spacer below the list, as tall as the theme's content padding.
        Box(modifier = Modifier.height(Theme.dimens.contentPadding))
    }
}

private fun singleToggleSelection(
    element: OnboardingListElement,
    selectedButtons: List<OnboardingListElement>,
    onSelectedButtonsChange: (List<OnboardingListElement>) -> Unit,
) {
    // Tapping the selected row clears the selection, and tapping any other row replaces it with a
    // one-element list.
    if (selectedButtons.contains(element)) {
        onSelectedButtonsChange(emptyList())
    } else {
        onSelectedButtonsChange(listOf(element))
    }
}

private fun multiToggleSelection(
    element: OnboardingListElement,
    selectedButtons: List<OnboardingListElement>,
    onSelectedButtonsChange: (List<OnboardingListElement>) -> Unit,
) {
    // A copy is made so the caller's list is never mutated, and the callback receives a new list.
    val updatedSelection = selectedButtons.toMutableList()
    if (updatedSelection.contains(element)) {
        // remove drops only the first equal entry, which is the only one this toggle ever adds.
        updatedSelection.remove(element)
    } else {
        updatedSelection.add(element)
    }
    onSelectedButtonsChange(updatedSelection)
}

/**
 * copy sets the alpha outright instead of multiplying it, so an opaque background becomes 0.7
 * alpha in dark theme and 0.6 in light theme.
 */
@Composable
private fun getSelectedColor(backgroundColor: Color): Color {
    val isDarkTheme = isSystemInDarkTheme()
    // Remembered per theme and color, so each row's call returns the same Color instance until one
    // of them changes.
    return remember(isDarkTheme, backgroundColor) {
        if (isDarkTheme) backgroundColor.copy(alpha = 0.7f) else backgroundColor.copy(alpha = 0.6f)
    }
}
