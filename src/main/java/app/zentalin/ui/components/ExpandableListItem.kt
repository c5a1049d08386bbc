/*
 * Shows a title row that the user taps to expand or collapse a block of styled body text. The
 * open/closed flag lives in local remembered state, so it starts collapsed. Each tap flips the
 * flag, which swaps the arrow icon and shows or hides the body with an animation.
 */
package app.zentalin.ui.components

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.ui.theme.Theme

@Composable
fun ExpandableListItem(
    title: String,
    text: AnnotatedString,
    modifier: Modifier = Modifier,
) {
    // The state is not hoisted, so callers can neither set nor observe whether the item is open,
    // and it resets if the item leaves composition.
    var expanded by remember { mutableStateOf(false) }
    // Passed together with indication = null, so tapping the row toggles it without drawing a
    // ripple.
    val interaction = remember { MutableInteractionSource() }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The whole row is the tap target, and Role.DropdownList tells accessibility services what
        // kind of control it is.
        Row(
            modifier = Modifier.fillMaxWidth()
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    role = Role.DropdownList,
                    onClick = { expanded = !expanded },
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all the width left after the spacer and icon, which keeps
            // the arrow at the far end; long titles are cut with an ellipsis after two lines.
            Text(
                modifier = Modifier.weight(1f),
                text = title,
                fontWeight = FontWeight.Medium,
                color = Theme.colors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )

            Spacer(Modifier.width(12.dp))

            // contentDescription is null, so accessibility relies on the row's role and title text
            // rather than the arrow.
            Icon(
                painter = painterResource(if (expanded) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down),
                contentDescription = null,
                tint = Theme.colors.textSecondary,
            )
        }

        // This gap sits outside AnimatedVisibility, so the 8dp stays below the title even while
        // collapsed.
        Spacer(Modifier.height(8.dp))

        AnimatedVisibility(visible = expanded) {
            Text(
                modifier = Modifier.padding(bottom = 2.dp),
                text = text,
                color = Theme.colors.textGray,
            )
        }
    }
}
