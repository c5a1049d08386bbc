/*
 * Two composables draw one SharingTooltipPerson in the sharing tooltip: PersonCircle shows the
 * person's image inside a bordered circle, and PersonNameTag shows their name as a bold white pill
 * tinted with the person's colour. Both read only from the passed person and Theme, so callers
 * control placement through the modifier they pass in.
 */
@file:JvmName("SharingTooltipPersonKt")

package app.zentalin.sharing.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.zentalin.common.ui.compose.dropShadow
import app.zentalin.common.ui.theme.Theme

@Composable
fun PersonCircle(person: SharingTooltipPerson, modifier: Modifier = Modifier) {
    // The clip comes before background and border, so the fill is circular, and aspectRatio(1f)
    // keeps the box square so the circle is never an oval.
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(Theme.colors.backgroundCard)
            .border(
                width = 0.5.dp,
                color = Theme.colors.textPrimary.copy(alpha = 0.2f),
                shape = CircleShape
            )
            .aspectRatio(1f)
            .graphicsLayer {
                // Scale from the bottom centre
                transformOrigin = TransformOrigin(pivotFractionX = 0.5f, pivotFractionY = 1f)
                // This layer follows clip, background and border in the chain, so only the image
                // scales: at scale 0.5 the circle keeps full size while the image shrinks toward
                // its bottom edge.
                scaleX = person.scale
                scaleY = person.scale
            },
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(person.image),
            contentDescription = null
        )
    }
}

@Composable
fun PersonNameTag(person: SharingTooltipPerson, modifier: Modifier = Modifier) {
    val name = stringResource(person.name)
    // The drop shadow sits before clip in the chain, so the pill's clip does not apply to what it
    // draws.
    Text(
        text = name,
        modifier = modifier
            .dropShadow(
                shadow = Theme.shadows.default,
                shape = CircleShape
            )
            .clip(CircleShape)
            .background(color = person.color)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        color = Theme.colors.textWhite,
        fontSize = 12.5.sp,
        fontWeight = FontWeight.Bold
    )
}
