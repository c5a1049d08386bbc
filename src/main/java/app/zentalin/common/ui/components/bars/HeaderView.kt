/*
 * Draws a fixed-height top bar with a centred headline title, an optional back icon at the start,
 * and a thin divider along its bottom edge. The outer Box stacks two layers, each as tall as
 * R.dimen.header_view_height: first the title and back icon, then a Column that only places the
 * divider. Passing null for onBack hides the back icon, and the title stays centred either way.
 */
package app.zentalin.common.ui.components.bars

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.common.ui.theme.Theme

/**
 * The title defaults to empty, so the bar can show only a back icon, or nothing but its background
 * and divider.
 */
@Composable
fun HeaderView(
    title: String = "",
    onBack: (() -> Unit)? = null
) {
    Box(
        modifier = Modifier.background(Theme.colors.backgroundHeaderFooter)
    ) {
        Box(
            modifier = Modifier.height(dimensionResource(R.dimen.header_view_height))
        ) {

            // Equal 50dp horizontal padding on both sides, matching the icon's size, keeps the
            // title centred on the bar whether or not the back icon is drawn.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 50.dp, vertical = 0.dp)
            ) {
                Text(
                    text = title,
                    color = Theme.colors.textPrimary,
                    fontSize =  Theme.types.headline.fontSize,
                    fontWeight =  Theme.types.headline.fontWeight,
                )

            }

            // This Box comes after the title Box, so the icon is drawn above the title at the
            // start edge. The null check also lets the click lambda call onBack without a safe
            // call.
            if ( onBack != null) {
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(5.dp)
                ) {
                    // ContentScale.None draws the icon at its own size inside the 50dp area. Clip
                    // comes before clickable, so the touch ripple is circular.
                    Image(
                        colorFilter = ColorFilter.tint(color = Theme.colors.textSecondary),
                        painter = painterResource(R.drawable.icon_back),
                        contentScale = ContentScale.None,
                        contentDescription = "",
                        modifier = Modifier
                            .size(50.dp)
                            .clip(CircleShape)
                            .clickable { onBack.invoke() }
                    )
                }
            }
        }

        // This Column lies over the header at the same height. The weighted Spacer takes all free
        // space, which pushes the divider to the bottom edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.header_view_height)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.weight(1f))
            HorizontalDivider(thickness = 0.35.dp, color = Theme.colors.shadowLine)
        }

    }
}
