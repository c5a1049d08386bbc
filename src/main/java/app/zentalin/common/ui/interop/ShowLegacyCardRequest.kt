/*
 * Describes, as immutable values, which legacy keyboard card to show and how to report edits back;
 * a receiver can match exhaustively on the two cases.
 */
package app.zentalin.common.ui.interop

import app.zentalin.common.ui.keyboard.TimeKeyboardMode
import app.zentalin.event.domain.models.Event
import app.zentalin.shared.domain.models.Break
import app.zentalin.templates.domain.Template
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.TimeInterval

sealed interface ShowLegacyCardRequest {
    /**
     * Everything after initialSection defaults to null, so a caller passes only the subject and
     * callbacks it needs.
     */
    data class ShowTimeKeyboard(
        val mode: TimeKeyboardMode,
        val initialSection: Int,
        val template: Template? = null,
        val br: Break? = null,
        val event: Event? = null,
        val onStartEndChanged: ((TimeInterval, TimeInterval) -> Unit)? = null,
        val onBreakChanged: ((TimeInterval, TimeInterval, Boolean) -> Unit)? = null,
        val onDayChanged: ((TimeInterval, TimeInterval, CalendarDay, CalendarDay) -> Unit)? = null,
    ) : ShowLegacyCardRequest

    /**
     * Unlike the time request, the change callback here is required.
     */
    data class ColorKeyboard(
        val color: String,
        val abbreviation: String,
        val onColorChanged: (String) -> Unit,
    ) : ShowLegacyCardRequest
}
