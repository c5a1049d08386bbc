/*
 * Draws a job header's expand arrow in the primary text color, reading the shared expanded flag so
 * the arrow redraws whenever the header toggle flips it.
 */
package app.zentalin.templates.ui.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.zentalin.common.ui.components.ArrowForExpandable
import app.zentalin.common.ui.theme.Theme

class JobHeaderArrow(
    private val jobExpanded: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ArrowForExpandable(
            isExpanded = jobExpanded.value,
            tintColor = Theme.colors.textPrimary,
        )
    }
}
