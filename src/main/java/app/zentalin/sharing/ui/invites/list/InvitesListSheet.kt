package app.zentalin.sharing.ui.invites.list

import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentManager
import app.zentalin.common.ui.components.sheets.SuperSheetComposeFragment

class InvitesListSheet(
    private val animatePersons: Boolean = true,
) : SuperSheetComposeFragment() {
    @Composable
    override fun SheetContent() {
        // The sheet shows the Sharing tab's screen; it is visible while shown and never reselected.
        // animatePersons has no counterpart there: SharingRootScreen keeps its own animation state.
        SharingRootScreen(isVisible = true, reselectCount = 0)
    }

    /**
     * MATCH_PARENT opens the native sheet at full height.
     */
    override val nativeSheetHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT

    companion object {
        /**
         * The class simple name is the fragment tag, so the manager can look this sheet up by it.
         */
        fun showIn(
            fragmentManager: FragmentManager,
            animatePersons: Boolean = true,
        ) {
            InvitesListSheet(animatePersons = animatePersons)
                .show(
                    fragmentManager,
                    InvitesListSheet::class.simpleName
                )
        }
    }
}
