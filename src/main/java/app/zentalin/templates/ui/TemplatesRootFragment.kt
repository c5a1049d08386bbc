package app.zentalin.templates.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment

/**
 * The Shifts tab: TemplatesRootScreen with its segments Shifts, Jobs and Rotations. TabbarActivity
 * shows and hides it rather than replacing it.
 */
class TemplatesRootFragment : Fragment() {

    /**
     * View-based child lists (TemplatesFragmentBase) report where their content ends.
     */
    interface OnScollOffsetChanged {
        fun listBottomChanged(offset: Int)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent { TemplatesRootScreen() }
    }
}
