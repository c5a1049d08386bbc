/*
 * Holds one dropdown entry: id, label, value, and an optional drawable resource icon.
 */
package app.zentalin.devtools.ui

import androidx.annotation.DrawableRes

data class DropdownOption(
    val id: String,
    val label: String,
    val value: String,
    @DrawableRes val icon: Int? = null,
)
