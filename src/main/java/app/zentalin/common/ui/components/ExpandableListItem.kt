/*
 * Renders a collapsible list row in which tapping the title flips a local expanded flag. That one
 * flag drives both the arrow's animated rotation and the animated showing or hiding of the detail
 * text, so the two always stay in step. The flag is held with remember inside ExpandableListItem,
 * so callers can neither set nor read it. It starts collapsed again whenever the item leaves
 * composition and comes back.
 */
package app.zentalin.common.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.theme.Theme

@Composable
fun ArrowForExpandable(expanded: Boolean, tint: Color = Theme.colors.textGray, modifier: Modifier = Modifier) {
    // The icon turns from 0 to 180 degrees, so the down-pointing drawable points up while
    // expanded, and a state change animates rather than jumping.
    val rotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "arrowRotation",
    )
    // The content description is just the flag as text, "true" or "false".
    Icon(
        painter = painterResource(R.drawable.icon_down),
        contentDescription = expanded.toString(),
        modifier = modifier.rotate(rotation),
        tint = tint,
    )
}

@Composable
fun ExpandableListItem(text: String, detail: AnnotatedString, modifier: Modifier = Modifier) {
    // Each item owns its own flag, so expanding one row has no effect on its siblings.
    var expanded by remember { mutableStateOf(false) }
    Column(modifier = modifier) {
        // The whole title row is the tap target, with no visual press feedback because indication
        // is null; the DropdownList role still tells accessibility services what the row is.
        Row(modifier = Modifier.fillMaxWidth().clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                role = Role.DropdownList,
            ) { expanded = !expanded },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title whatever width the spacer and arrow leave, so a long
            // title wraps and then ellipsizes after two lines instead of pushing the arrow off the
            // row.
            Text(
                text,
                modifier = Modifier.weight(1f),
                color = Theme.colors.textPrimary,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            Spacer(Modifier.width(12.dp))
            ArrowForExpandable(expanded, tint = Theme.colors.textSecondary)
        }

        // This gap sits outside AnimatedVisibility, so the 8dp stays below the title even when the
        // item is collapsed.
        Spacer(Modifier.height(8.dp))
        AnimatedVisibility(expanded) {
            Text(
                detail,
                modifier = Modifier.padding(bottom = 2.dp),
                color = Theme.colors.textGray,
            )
        }
    }
}
