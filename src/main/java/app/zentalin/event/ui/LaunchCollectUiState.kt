package app.zentalin.event.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

/**
 * Launches collection of [DaySelectionUiState] whenever [fragment] reaches [lifecycleState] and
 * cancels collection when it drops below [lifecycleState].
 */
fun DaySelectionFragment.launchCollectUiState(fragment: Fragment, lifecycleState: Lifecycle.State) {
    // The scope is tied to the view lifecycle, so collection ends when the view is destroyed.
    // repeatOnLifecycle restarts it each time the fragment reaches lifecycleState again.
    viewLifecycleOwner.lifecycleScope.launch {
        fragment.repeatOnLifecycle(lifecycleState) {
            collectUiState()
        }
    }
}
