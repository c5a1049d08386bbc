package app.zentalin.common.ui.compose

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Row heights of a [SectionCardItem]. SectionCardItem raises any height below 48dp to 48dp.
 */
enum class SectionCardItemHeight(val dp: Dp) {
    Smaller(48.dp),
    Default(56.dp),
    Bigger(64.dp),
    Edit(60.dp),
    Template(64.dp),
    EditTemplate(64.dp),
}
