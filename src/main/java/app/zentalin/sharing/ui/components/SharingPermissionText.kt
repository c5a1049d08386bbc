/*
 * Builds a localized summary where the shifts label always comes first, followed by each
 * permission's label after a comma; an empty list yields only the shifts label.
 */
package app.zentalin.sharing.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.zentalin.R
import app.zentalin.sharing.domain.CalendarSharingPermission

@Composable
fun List<CalendarSharingPermission>.toText(): String = buildString {
    append(stringResource(R.string.Shifts))
    this@toText.forEach { permission ->
        append(", ${stringResource(permission.label)}")
    }
}
