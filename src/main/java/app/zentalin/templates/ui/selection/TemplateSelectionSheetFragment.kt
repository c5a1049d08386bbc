/*
 * Shows a full-height bottom sheet whose content is the template selection for one calendar day,
 * optionally with an already chosen event. Callers go through showIn, which sets day and
 * selectedEntry on a new instance before showing it. SheetContent reads day, so it would throw if
 * day were still unset.
 */
package app.zentalin.templates.ui.selection

import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.fragment.app.FragmentManager
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.components.sheets.SuperSheetComposeFragment
import app.zentalin.event.domain.models.Event

class TemplateSelectionSheetFragment : SuperSheetComposeFragment() {

    lateinit var day: CalendarDay
    var selectedEntry: Event? = null

    override val nativeSheetHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * Clips the content to the expanded sheet shape so its corners match the sheet.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun SheetContent() {
        Box(
            modifier =
                Modifier
                    .clip(BottomSheetDefaults.ExpandedShape),
            contentAlignment = Alignment.TopStart
        ) {
            TemplateSelectionSheetContent(
                day = day,
                selectedEntry = selectedEntry,
            )
        }
    }

    companion object {
        fun showIn(
            fragmentManager: FragmentManager,
            day: CalendarDay,
            selectedEntry: Event?,
        ) {
            // The fragment is tagged with its simple class name in the fragment manager.
            TemplateSelectionSheetFragment()
                .apply {
                    this.day = day
                    this.selectedEntry = selectedEntry
                }
                .show(
                    fragmentManager,
                    TemplateSelectionSheetFragment::class.simpleName
                )
        }
    }
}
