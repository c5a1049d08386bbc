/*
 * Draws a tappable ellipse-circle icon inside a rounded box and forwards each tap to the caller's
 * onClick callback.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.common.ui.theme.Theme

@Composable
fun EditButton(modifier: Modifier = Modifier, onClick: () -> Unit) =
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(22.dp))
            .clickable(role = Role.Button) { onClick() },
        contentAlignment = Alignment.TopStart
    ) {
        Icon(
            painterResource(R.drawable.icon_ellipse_circle),
            null,
            tint = Theme.colors.imageSecondary
        )
    }
