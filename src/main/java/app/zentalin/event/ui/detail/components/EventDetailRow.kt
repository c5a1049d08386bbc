/*
 * Draws one row of an event detail screen. From left to right it holds an optional leading slot, a
 * title with an optional detail line under it, an optional right-aligned value and an optional
 * trailing slot. The whole row and the leading slot are each clickable only when their handler is
 * given and disabled is false. The value crossfades when its string changes.
 */
package app.zentalin.event.ui.detail.components

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.zentalin.common.ui.color.toComposeColor
import app.zentalin.common.ui.theme.Theme

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun EventDetailRow(
    disabled: Boolean,
    modifier: Modifier = Modifier,
    title: String,
    detail: String? = null,
    detailColor: String? = null,
    detailWeight: FontWeight = FontWeight.Normal,
    value: String? = null,
    showHint: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
    leading: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    onLeadingClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    // Padding is applied after combinedClickable, so the touch area includes it. Padding comes
    // before height, so 42dp is the height inside the padding: a contentPadding of 8dp top and
    // bottom gives a 58dp row. The onClick handler is wrapped because combinedClickable needs a
    // non-null onClick, while a null onLongClick is passed through unchanged.
    Row(
        modifier =
            modifier
                .combinedClickable(
                    enabled = onClick != null && !disabled,
                    onClick = { onClick?.invoke() },
                    onLongClick = onLongClick,
                    role = Role.Button,
                ).padding(horizontal = Theme.dimens.contentPadding)
                .padding(contentPadding)
                .height(42.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Inside apply the receiver is the leading lambda itself, which is invoked inside the Box.
        // The Box has its own clickable, nested in the row's, and uses onLeadingClick instead of
        // onClick.
        leading?.apply {
            Box(
                modifier =
                    Modifier
                        .padding(end = Theme.dimens.smallContentPadding)
                        .clickable(
                            enabled = onLeadingClick != null && !disabled,
                            onClick = { onLeadingClick?.invoke() },
                            role = Role.Button,
                        ),
                contentAlignment = Alignment.TopStart,
            ) {
                leading()
            }
        }

        // The Column has no weight, so it is measured before the weighted value and trailing
        // boxes, which split whatever width is left.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
                Text(
                    text = title,
                    color = Theme.colors.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

            // The detail color string is converted and then composited over the card background,
            // so any transparency in it is flattened into an opaque color. When detailColor is
            // null, textGray is used, and the disabled flag does not change this color.
            detail?.let { detailStr ->
                Text(
                    text = detailStr,
                    color = detailColor?.let { it.toComposeColor().compositeOver(Theme.colors.backgroundCard) } ?: Theme.colors.textGray ,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    fontWeight = detailWeight,
                    style = Theme.types.smallDetail,
                )
            }
        }

        value?.apply {
            // The Crossfade has weight 1f. If a trailing slot is also present it has weight 1f as
            // well, so the two share the remaining width equally.
            Crossfade(
                targetState = value,
                modifier = Modifier.weight(weight = 1f),
            ) { valueStr ->
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = valueStr,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    textAlign = TextAlign.End,
                    color =
                        when {
                            // showHint is checked first, so a hint on a disabled row still uses
                            // hintColorCard and not textGray.
                            showHint -> Theme.colors.hintColorCard
                            disabled -> Theme.colors.textGray
                            else -> Theme.colors.textPrimary
                        },
                )
            }
        }

        trailing?.apply {
            // The trailing content is aligned to the top end of its weighted box.
            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        .padding(start = Theme.dimens.smallContentPadding),
                contentAlignment = Alignment.TopEnd,
            ) {
                trailing()
            }
        }
    }
}
