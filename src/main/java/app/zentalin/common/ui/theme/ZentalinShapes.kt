package app.zentalin.common.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * A data class used to hold application-wide shape definitions [RoundedCornerShape].
 */
data class ZentalinShapes(

    val bigCardShape: RoundedCornerShape = RoundedCornerShape(26.dp),
    val semiBigCardShape: RoundedCornerShape = RoundedCornerShape(24.dp),

    val cardHeaderShape: RoundedCornerShape = RoundedCornerShape(
        topStart = 13.dp,
        topEnd = 13.dp,
        bottomEnd = 0.dp,
        bottomStart = 0.dp
    ),

    val cardShape: RoundedCornerShape = RoundedCornerShape(18.dp),

    // Full modal Bottom Sheet dialog design
    val fullScreenSheetShape: RoundedCornerShape = RoundedCornerShape(
        topStart = 12.dp,
        topEnd = 12.dp,
        bottomEnd = 0.dp,
        bottomStart = 0.dp
    )
)
