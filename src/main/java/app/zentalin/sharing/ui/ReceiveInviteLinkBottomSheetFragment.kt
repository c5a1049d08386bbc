/*
 * Shows the invite-link prompt as a dialog fragment whose view is a ComposeView hosting
 * ReceiveInviteLinkScreen, so a dismiss request from the screen closes the fragment.
 */
package app.zentalin.sharing.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.compose.ui.platform.ComposeView

class ReceiveInviteLinkBottomSheetFragment() : AppCompatDialogFragment() {

    /**
     * The invite id goes into the arguments, so the fragment manager can re-create the dialog
     * with the no-argument constructor.
     */
    constructor(inviteId: String) : this() {
        arguments = Bundle().apply {
            putString("inviteId", inviteId)
        }
    }

    /**
     * Reads the id from the arguments on each access; requireArguments throws if no bundle was
     * set, and the non-null assertion throws if the key is absent, as after the no-argument
     * constructor alone.
     */
    private val inviteId: String
        get() = requireArguments().getString("inviteId")!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ReceiveInviteLinkScreen {
                    dismiss()
                }
            }
        }
    }
}
