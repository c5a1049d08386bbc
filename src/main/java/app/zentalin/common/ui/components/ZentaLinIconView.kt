/*
 * Draws an SvgIcon's vector through Material's Icon, tinted with color and made square by size.
 * These default to the theme's secondary image color and 24dp. The null content description leaves
 * the icon out of accessibility announcements.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.zentalin.common.ui.icons.SvgIcon
import app.zentalin.common.ui.theme.Theme

/**
 * A decorative [SvgIcon], tinted like [FontIcon] and of the same default size.
 */
@Composable
fun ZentaLinIconView(icon: SvgIcon, color: Color = Theme.colors.imageSecondary, size: Dp = 24.dp, modifier: Modifier = Modifier) {
    Icon(imageVector = icon.imageVector, contentDescription = null, tint = color, modifier = modifier.size(size))
}
