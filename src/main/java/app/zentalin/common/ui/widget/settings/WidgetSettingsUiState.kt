/*
 * Immutable state for the widget settings screen, whose defaults describe a loading screen with
 * previews and optional sections hidden. Zentalin and Android calendar selections are kept as two
 * separate sets of IDs, and shared calendars are grouped by owner name.
 */
package app.zentalin.common.ui.widget.settings

import app.zentalin.calendar.domain.models.Calendar

data class WidgetSettingsUiState(
    val loading: Boolean = true,
    val showsWeekPreview: Boolean = false,
    val showsFullMonthPreview: Boolean = false,

    // background style
    val showsBackgroundStyle: Boolean = false,
    val darkMode: Int = -1,
    val backgroundAlpha: Int = 100,
    val backgroundImageEnabled: Boolean = false,

    // custom calendars
    val customCalendars: Boolean = false,
    val myJobs: List<Calendar> = emptyList(),
    val myCalendars: List<Calendar> = emptyList(),
    val sharedCalendars: List<SharedCalendarsSection> = emptyList(),
    val selectedZentalinCalendarIds: Set<String> = emptySet(),
    val selectedAndroidCalendarIds: Set<String> = emptySet(),
) {
    /**
     * One group of shared calendars, shown under their owner's name.
     */
    data class SharedCalendarsSection(
        val ownerName: String,
        val calendars: List<Calendar>,
    )
}
