/*
 * Keeps the edited title in a flow and turns each value into a TitleSheetUiState. UI events
 * replace the title, and the exposed state recomputes both flags from it.
 */
package app.zentalin.common.ui.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class TitleSheetViewModel(private val initialTitle: String, private val allowEmpty: Boolean) :
	ViewModel() {

	private val title = MutableStateFlow(initialTitle)
	/**
	 * hasChanges compares against the starting title, so typing the original back clears it.
	 * canCommit rejects blank titles such as "  " unless allowEmpty is true. Until the first
	 * mapped value arrives, the initial state has both flags false, even when the starting title
	 * is not blank.
	 */
	val uiState: StateFlow<TitleSheetUiState> =
		title
			.map { t ->
				TitleSheetUiState(
					title = t,
					hasChanges = initialTitle != t,
					canCommit = allowEmpty || t.isNotBlank(),
				)
			}
			.stateIn(
				viewModelScope,
				SharingStarted.WhileSubscribed(),
				TitleSheetUiState(initialTitle),
			)

	fun handleUiEvent(event: TitleSheetUiEvent) {
		when (event) {
			is TitleSheetUiEvent.UpdateTitle -> title.update { event.value }
		}
	}

	object Factory {
		fun create(title: String, allowEmpty: Boolean) =
			TitleSheetViewModel(title, allowEmpty)
	}
}
