/*
 * Shows an event's details in a sheet fragment. showIn builds the fragment from the event, the day
 * it was opened from and optional recurring-instance bounds, then shows it with the class's simple
 * name as the tag. The constructor values are kept in fields and passed unchanged to
 * EventDetailScreen when the sheet draws its content.
 */
package app.zentalin.event.ui.detail

import android.view.ViewGroup
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentManager

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.components.sheets.SuperSheetComposeFragment
import app.zentalin.event.domain.models.Event

class EventDetailFragment(
    private val event: Event,
    private val sourceDay: CalendarDay?,
    private val recurringInstanceStartDay: CalendarDay?,
    private val recurringInstanceEndDay: CalendarDay?,
    private val deferCreation: Boolean,
) : SuperSheetComposeFragment() {

    /**
     * Requests the full parent height for the sheet.
     */
    override val nativeSheetHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT

    override val contentWindowInsets: WindowInsets
        @Composable
        get() {
            // Reports zero insets on every side.
            return WindowInsets(0)
        }

    @Composable
    override fun SheetContent() {
        EventDetailScreen(event, sourceDay, recurringInstanceStartDay, recurringInstanceEndDay, deferCreation)
    }

    companion object {
        /**
         * sourceDay must be non-null here, although the constructor accepts null. The other three
         * arguments default to no recurring bounds and deferCreation false.
         */
        fun showIn(
            fragmentManager: FragmentManager,
            event: Event,
            sourceDay: CalendarDay,
            recurringInstanceStartDay: CalendarDay? = null,
            recurringInstanceEndDay: CalendarDay? = null,
            deferCreation: Boolean = false,
        ) {
            EventDetailFragment(
                event = event,
                sourceDay = sourceDay,
                recurringInstanceStartDay = recurringInstanceStartDay,
                recurringInstanceEndDay = recurringInstanceEndDay,
                deferCreation = deferCreation,
            )
                .show(fragmentManager, EventDetailFragment::class.simpleName)
        }
    }

}
