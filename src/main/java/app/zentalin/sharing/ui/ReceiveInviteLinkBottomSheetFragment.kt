package app.zentalin.sharing.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.compose.ui.platform.ComposeView

/**
 * Hosts the update-prompt dialog for a received invite link.
 */
class ReceiveInviteLinkBottomSheetFragment(
    private val inviteId: String,
) : AppCompatDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Every dismissal path of the Compose dialog closes this fragment.
        return ComposeView(requireContext()).apply {
            setContent {
                ReceiveInviteLinkScreen {
                    dismiss()
                }
            }
        }
    }
}
