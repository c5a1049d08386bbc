/*
 * Reacts to each emitted Tab by loading that tab's fragment through the activity by tag and then
 * resetting the status text. For Calendar, Reports and Sharing, the visible fragment is checked
 * first. If it is already that tab's fragment, it gets a reselect action before the load:
 * scrollToToday, or onTabReselected for Sharing. Picking the current tab again therefore acts as a
 * reselect.
 */
package app.zentalin.common.ui

import app.zentalin.event.ui.CalendarFragment
import app.zentalin.reports.ui.ReportsFragment
import app.zentalin.sharing.ui.SharingRootFragment

import kotlinx.coroutines.flow.FlowCollector

class TabChangeCollector(
    private val tabbarActivity: TabbarActivity,
) : FlowCollector<Tab> {

    override suspend fun emit(value: Tab) {
        when (value) {
            Tab.Calendar -> {
                val fragment = tabbarActivity.visibleFragment
                // The check runs before loadFragByTag, so it sees the fragment shown before this
                // switch, not the one about to be loaded.
                if (fragment is CalendarFragment) {
                    fragment.scrollToToday(true)
                }
                tabbarActivity.loadFragByTag(tabbarActivity.FRAG_CALENDAR)
                tabbarActivity.makeStatusTextDefault()
            }
            Tab.Reports -> {
                val fragment = tabbarActivity.visibleFragment
                if (fragment is ReportsFragment) {
                    fragment.scrollToToday(true)
                }
                tabbarActivity.loadFragByTag(tabbarActivity.FRAG_REPORTS)
                tabbarActivity.makeStatusTextDefault()
            }
            Tab.Sharing -> {
                val fragment = tabbarActivity.visibleFragment
                if (fragment is SharingRootFragment) {
                    fragment.onTabReselected()
                }
                tabbarActivity.loadFragByTag(tabbarActivity.FRAG_SHARING)
                tabbarActivity.makeStatusTextDefault()
            }
            // Shifts and More have no reselect action; Shifts loads the fragment under the
            // FRAG_TEMPLATES tag.
            Tab.Shifts -> {
                tabbarActivity.loadFragByTag(tabbarActivity.FRAG_TEMPLATES)
                tabbarActivity.makeStatusTextDefault()
            }
            Tab.More -> {
                tabbarActivity.loadFragByTag(tabbarActivity.FRAG_MORE)
                tabbarActivity.makeStatusTextDefault()
            }
        }
    }
}
