/*
 * Each tab pairs a drawable icon with a string label resource. Declaration order gives the
 * ordinal, and TabBarUiState defaults to Calendar.
 */
package app.zentalin.common.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.zentalin.R

/**
 * Represents the tabs present in the app.
 */
enum class Tab(@DrawableRes val icon: Int, @StringRes val label: Int) {
    Calendar(R.drawable.tab_calendar_bold, R.string.Calendar),
    Reports(R.drawable.tab_reports_bold, R.string.Reports),
    Sharing(R.drawable.tab_sharing_bold, R.string.sharing),
    Shifts(R.drawable.tab_templates_bold, R.string.Shifts),
    More(R.drawable.tab_settings_bold, R.string.More),
}
