/*
 * Shows the invite-acceptance screen for a given token inside a full-height modal bottom sheet
 * hosted by a Fragment. When the fragment attaches, it initializes the Rive runtime; the view is
 * then built as a ComposeView. That view wraps the sheet in ZentalinScreen and passes the
 * constructor token straight to AcceptInviteScreen. Dismissing the sheet pops the parent fragment
 * manager's back stack.
 */
package app.zentalin.sharing.ui.accept

import androidx.compose.material3.ExperimentalMaterial3Api
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.startup.AppInitializer
import app.rive.runtime.kotlin.RiveInitializer
import app.zentalin.common.ui.components.getParentFragmentManagerOrNull
import app.zentalin.common.ui.components.sheets.SuperModalBottomSheet
import app.zentalin.common.ui.compose.ZentalinScreen

/**
 * Entry point for the Accept Invite bottom sheet.
 */
class AcceptInviteSheet(
    private val token: String,
) : Fragment() {

    /**
     * androidx.startup's AppInitializer runs a component's initializer at most once per process
     * and reuses the result afterwards, so repeated attaches don't initialize Rive again.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Initialize Rive
        AppInitializer.getInstance(requireContext().applicationContext)
            .initializeComponent(RiveInitializer::class.java)
    }

    /**
     * The opt-in is required because rememberModalBottomSheetState is an experimental Material3
     * API.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ZentalinScreen {
                    // Because skipPartiallyExpanded is true, the sheet has no half-height state
                    // and opens fully expanded.
                    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)

                    // Keying remember on the fragment keeps one lambda instance across
                    // recompositions.
                    val dismiss: () -> Unit = remember(this@AcceptInviteSheet) {
                        {
                            // If no parent fragment manager is found, the call is skipped and
                            // dismissing does nothing; otherwise the top back-stack entry is
                            // popped.
                            this@AcceptInviteSheet.getParentFragmentManagerOrNull()?.popBackStack()
                        }
                    }

                    SuperModalBottomSheet(
                        onDismissRequest = dismiss,
                        sheetState = state,
                    ) {
                        AcceptInviteScreen(
                            token = token,
                        )
                    }
                }
            }
        }
    }
}
