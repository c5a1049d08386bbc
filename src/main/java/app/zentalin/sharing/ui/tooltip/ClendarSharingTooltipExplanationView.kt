/*
 * Provides the parts of the sharing tooltip's explanation page: a shared spring spec, two rows
 * that overlap a person's name tag with a 60dp circle from either side, and a centered column. The
 * overlap is only visual, because graphicsLayer shifts drawing without changing measured size, so
 * each row still reserves room for the tag and the circle side by side.
 */
package app.zentalin.sharing.ui.tooltip

import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.sharing.ui.components.PersonCircle
import app.zentalin.sharing.ui.components.PersonNameTag
import app.zentalin.sharing.ui.components.SharingTooltipPerson

/**
 * A damping ratio of 0.5 lets the value overshoot and settle with a visible bounce, and a
 * stiffness of 200 gives a slow approach.
 */
internal val AnimationSpec = spring<Float>(
    dampingRatio = 0.5F,
    stiffness = 200F
)

@Composable
internal fun PersonWithNameLeft(
    person: SharingTooltipPerson,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Name tag overlaps the circle from the left
        PersonNameTag(
            person,
            modifier =  Modifier
                .zIndex(2f)
                .graphicsLayer {
                    // The 10dp shift is about 26px at a density of 2.625. zIndex 2 here against
                    // the circle's 1 keeps the tag drawn above the circle even though the tag is
                    // composed first.
                    translationX = 10.dp.toPx()
                },
        )
        PersonCircle(
            person,
            modifier = Modifier
                .zIndex(1f)
                .size(60.dp)
        )
    }
}

@Composable
internal fun PersonWithNameRight(
    person: SharingTooltipPerson,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        PersonCircle(
            person,
            modifier = Modifier.size(60.dp)
        )
        // Name tag overlaps the circle from the right
        PersonNameTag(
            person,
            modifier = Modifier
                .graphicsLayer {
                    // No zIndex is set here because the tag is the later child and already draws
                    // above the circle.
                    translationX = -10.dp.toPx()
                }
        )
    }
}

@Composable
fun SharingTooltipExplanationView() {
    CenteredColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 37.dp),
        horizontal = Alignment.CenterHorizontally
    ) {
        // explanationColumnLambda receives this column's scope, so whatever it emits becomes the
        // column's children, with the padding and centering set above.
        ComposableSingletonsClendarSharingTooltipExplanationView.explanationColumnLambda(this)

    }
}
