package app.zentalin.sharing.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import app.zentalin.sharing.ui.invites.list.SharingRootScreen

/**
 * The Sharing tab. TabbarActivity shows and hides it rather than replacing it, so visibility is
 * followed through onHiddenChanged.
 */
class SharingRootFragment : Fragment() {

    private val isVisibleState = mutableStateOf(true)
    private val reselectCount = mutableIntStateOf(0)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            SharingRootScreen(
                isVisible = isVisibleState.value,
                reselectCount = reselectCount.intValue,
            )
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isVisibleState.value = !hidden
    }

    /**
     * Called when the Sharing tab is chosen while already shown: the screen scrolls back to the top.
     */
    fun onTabReselected() {
        reselectCount.intValue++
    }
}
