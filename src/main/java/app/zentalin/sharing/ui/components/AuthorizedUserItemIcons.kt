package app.zentalin.sharing.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.common.ui.theme.Theme

/**
 * Small round dot in the destructive button colour beside an authorized user the owner has not
 * seen yet (the same dot the card's ComposableSingletons hold).
 */
@Composable
fun UnreadIndicatorIcon() {
    Box(
        Modifier
            .size(8.dp)
            .clip(CircleShape)
            .background(Theme.colors.buttonDestructive)
    )
}

/**
 * Detail arrow at the end of a row that opens the user's details.
 */
@Composable
fun SectionCardItemChevron() {
    Icon(
        painter = painterResource(id = R.drawable.icon_detail),
        contentDescription = null,
        tint = Theme.colors.imageSecondary
    )
}
