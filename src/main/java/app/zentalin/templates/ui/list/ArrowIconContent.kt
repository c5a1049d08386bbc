/*
 * Draws the expand arrow for a job section, taking its expanded or collapsed look from jobExpanded
 * and its tint from the primary text colour.
 */
package app.zentalin.templates.ui.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.zentalin.common.ui.components.ArrowForExpandable
import app.zentalin.common.ui.theme.Theme

@Composable
internal fun ArrowIconContent(
    jobExpanded: MutableState<Boolean>
) {
        ArrowForExpandable(
            expanded = jobExpanded.value,
            tint = Theme.colors.textPrimary
        )
}
