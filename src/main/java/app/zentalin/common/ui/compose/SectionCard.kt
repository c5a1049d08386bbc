/*
 * Provides the building blocks of a themed card list: a rounded card that stacks its children in a
 * column, a headline, row dividers and the clickable rows themselves. The dividers and rows use
 * matching dp insets, so a divider's start edge lines up with the text of the rows around it. A
 * row either shows two skeleton placeholders while loading, or shows an optional leading icon, a
 * title with an optional subtitle, and an optional trailing slot. A row's alpha is animated, and
 * it fades the icon and text but not the trailing content.
 */
package app.zentalin.common.ui.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.zentalin.cloud.ui.userProfile.LineView
import app.zentalin.common.ui.components.SkeletonLoadingBox
import app.zentalin.common.ui.theme.Theme

/**
 * The caller's modifier is applied first, so anything it adds, such as a background, wraps outside
 * the width fill and the padding. The text is secondary-coloured and semibold.
 */
@Composable
fun SectionCardHeadline(
    text: String,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = Theme.dimens.contentPadding,
    verticalPadding: Dp = Theme.dimens.smallContentPadding,
    textAlign: TextAlign = TextAlign.Start,
) {
    Text(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        color = Theme.colors.textSecondary,
        fontWeight = FontWeight.SemiBold,
        textAlign = textAlign,
        style = Theme.types.normal,
    )
}

/**
 * Insets the line by the theme content padding on both sides, for rows that have no leading icon.
 */
@Composable
fun SectionCardItemDivider(
    modifier: Modifier = Modifier,
) {
    LineView(
        modifier = modifier
            .padding(horizontal = Theme.dimens.contentPadding)
    )
}

/**
 * The start inset is the theme content padding plus an extra 34dp, stacked as two padding
 * modifiers.
 */
@Composable
fun SectionCardItemDividerForCalendar(
    modifier: Modifier = Modifier,
) {
    LineView(
        modifier = modifier
            .padding(horizontal = Theme.dimens.contentPadding)
            .padding(start = 34.dp)
    )
}

/**
 * The 60dp start is 15dp of icon padding plus the 30dp icon plus the 15dp column padding used next
 * to an icon, so the line starts under the row text.
 */
@Composable
fun SectionCardItemDividerWithIcon(
    modifier: Modifier = Modifier,
) {
    LineView(
        modifier = modifier
            .padding(start = 60.dp, end = Theme.dimens.contentPadding)
    )
}

/**
 * An empty leading image of the 30dp icon size, so an item without an icon lines its text up
 * with the items that have one.
 */
@Composable
fun TransparentSectionCardImage(
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.size(30.dp))
}

/**
 * enabled defaults to whether onClick is set, so a row without onClick is neither clickable nor
 * announced as a button. defaultMinSize sets a 48dp minimum before height is applied, and height
 * respects incoming minimums, so a height below 48dp is raised to 48dp.
 */
@Suppress("FunctionNaming")
@Composable
fun SectionCardItem(
    modifier: Modifier = Modifier,
    height: SectionCardItemHeight = SectionCardItemHeight.Default,
    text: CharSequence,
    weight: Float = 1f,
    style: TextStyle = Theme.types.normal,
    subtitle: CharSequence? = null,
    subtitleStyle: TextStyle = Theme.types.smallDetail.copy(color = Theme.colors.textSecondary),
    subtitleIcon: @Composable (() -> Unit)? = null,
    alpha: Float = 1f,
    onClick: (() -> Unit)? = null,
    enabled: Boolean = onClick != null,
    leadingIcon: @Composable (() -> Unit)? = null,
    onLeadingClick: (() -> Unit)? = null,
    leadingEnabled: Boolean = onLeadingClick != null,
    titleIcon: @Composable (() -> Unit)? = null,
    trailing: @Composable (RowScope.() -> Unit)? = null,
    loading: Boolean = false,
    interactionSource: MutableInteractionSource? = null,
) {
    // Animates every change of alpha instead of jumping to it. Only the leading icon and the text
    // column read it, while the skeletons and trailing content stay fully opaque.
    val animatedAlpha by animateFloatAsState(targetValue = alpha)
    // The row adds only end padding. The start gap comes from its children: 15dp before the icon
    // or skeleton, and 15dp or 20dp before the text.
    Row(
        modifier = modifier
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = { onClick?.invoke() },
                interactionSource = interactionSource,
                indication = LocalIndication.current
            )
            .defaultMinSize(minHeight = 48.dp)
            .height(height.dp)
            .padding(end = Theme.dimens.contentPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Loading replaces all content, but the row's clickable modifier stays in place, so an
        // enabled row still reacts to taps while the skeleton is shown.
        if (loading) {
            // show loading skeleton animation
            SkeletonLoadingBox(
                modifier = Modifier
                    .padding(start = 15.dp)
                    .size(30.dp)
                    .clip(RoundedCornerShape(6.dp))
            )
            // A 160 by 16dp bar placed where the title would be. Its 15dp start matches the gap
            // after an icon.
            SkeletonLoadingBox(
                modifier = Modifier
                    .padding(start = 15.dp)
                    .height(16.dp)
                    .width(160.dp)
                    .clip(RoundedCornerShape(4.dp))
            )
        } else {
            // Gives the icon its own interaction source, so the icon and the row do not share
            // press state. With indication null, a tap on the icon shows no ripple.
            leadingIcon?.let { icon ->
                val leadingInteractionSource = remember { MutableInteractionSource() }
                // The icon is clickable when either flag is set, and onLeadingClick wins over
                // onClick. For example, with onLeadingClick null and onClick set, tapping the icon
                // calls onClick. With both null, the icon ignores taps. sizeIn only caps the icon
                // at 30dp, so smaller icons keep their own size.
                Box(
                    modifier = Modifier
                        .alpha(animatedAlpha)
                        .padding(start = 15.dp)
                        .clickable(
                            enabled = leadingEnabled || enabled,
                            role = Role.Button,
                            onClick = { onLeadingClick?.invoke() ?: onClick?.invoke() },
                            interactionSource = leadingInteractionSource,
                            indication = null,
                        )
                        .sizeIn(maxWidth = 30.dp, maxHeight = 30.dp),
                    propagateMinConstraints = false,
                    contentAlignment = Alignment.TopStart,
                    content = { icon() },
                )
            }
            // The weight call is guarded by weight > 0f because Compose rejects a weight that is
            // not positive. A positive weight takes the leftover width and pushes the trailing
            // slot to the end.
            Column(
                modifier = Modifier
                    .conditional(weight > 0f) {
                        weight(weight)
                    }
                    .alpha(animatedAlpha)
                    .padding(start = if (leadingIcon != null) 15.dp else 20.dp)
                    .padding(end = if (trailing != null) 15.dp else 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // An optional 8dp title icon sits 6dp before the title on the same line.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (titleIcon != null) {
                        Box(
                            modifier = Modifier
                                .padding(end = 6.dp)
                                .size(8.dp),
                            propagateMinConstraints = false,
                            contentAlignment = Alignment.TopStart,
                            content = { titleIcon.invoke() },
                        )
                    }
                    // The title stays on one line and ends in an ellipsis. An AnnotatedString
                    // keeps its styling, while any other CharSequence becomes plain text through
                    // toString.
                    Text(
                        text = text.toAnnotatedString(),
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = style,
                    )
                }
                // The subtitle row appears whenever subtitle is non-null, so an empty string still
                // adds a line with its 2dp top gap.
                if (subtitle != null) {
                    Row(
                        modifier = Modifier.padding(top = 2.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // subtitleIcon is drawn only inside the subtitle row, so it never appears
                        // without a subtitle.
                        if (subtitleIcon != null) {
                            Box(
                                modifier = Modifier.padding(end = 6.dp),
                                propagateMinConstraints = false,
                                contentAlignment = Alignment.TopStart,
                                content = { subtitleIcon.invoke() },
                            )
                        }
                        Text(
                            text = subtitle.toAnnotatedString(),
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                            style = subtitleStyle,
                        )
                    }
                }
            }
            // Runs in the outer row's RowScope, so the trailing content can use row modifiers such
            // as align or weight.
            trailing?.let { trailing() }
        }
    }
}

// Reuses the value when it already is an AnnotatedString
private fun CharSequence.toAnnotatedString(): AnnotatedString =
    this as? AnnotatedString ?: AnnotatedString(toString())

/**
 * By default the border is a card border stroke whose width comes from the theme resource. Pass
 * null to draw no border.
 */
@Composable
fun SectionCard(
    modifier: Modifier = Modifier,
    containerColor: Color = Theme.colors.backgroundCard,
    border: BorderStroke? = cardBorderStroke(
        width = dimensionResource(id = Theme.resources.formBorderWidth)
    ),
    content: @Composable () -> Unit,
) {
    // Only the container colour is overridden. The card's other colours keep their defaults.
    val colors = CardDefaults.cardColors(
        containerColor = containerColor,
    )
    Card(
        modifier = modifier,
        shape = Theme.shapes.bigCardShape,
        colors = colors,
        border = border,
    ) {
        // Wraps content in a column so that headlines, rows and dividers placed in the card stack
        // vertically from the top.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }

    }
}
