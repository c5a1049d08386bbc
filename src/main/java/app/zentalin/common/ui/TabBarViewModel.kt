/*
 * Holds tab bar state. Tab selections arrive as events, an enabled flag is set directly, and the
 * repository supplies the sharing unread count. These three are combined into one eagerly started
 * uiState.
 */
package app.zentalin.common.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.main.di.AppModule
import app.zentalin.sharing.domain.AuthorizedUsersRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class TabBarViewModel(
    authorizedUsersRepository: AuthorizedUsersRepository
) : ViewModel() {
    private val enabled = MutableStateFlow(true)
    /**
     * The one-slot buffer lets tryEmit hand a selection to a busy collector without suspending. If
     * that slot is still full, tryEmit returns false and the tab is dropped.
     */
    private val selectedTabSharedFlow = MutableSharedFlow<Tab>(extraBufferCapacity = 1)
    val selectedTab: SharedFlow<Tab> = selectedTabSharedFlow.asSharedFlow()
    /**
     * combine waits for every source to emit, and selectedTab has no replay. Until a tab is first
     * selected, uiState therefore stays at the default TabBarUiState.
     */
    val uiState: StateFlow<TabBarUiState> = combine(selectedTab, enabled, authorizedUsersRepository.observeAuthorizedUsersUnreadCount()) { selectedTab, enabled, sharingUnreadCount ->
        TabBarUiState(
            selectedTab = selectedTab,
            enabled = enabled,
            sharingUnreadCount = sharingUnreadCount
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = TabBarUiState()
    )

    fun handleUiEvent(uiEvent: TabBarUiEvent) {
        when (uiEvent) {
            is TabBarUiEvent.SelectTab -> selectedTabSharedFlow.tryEmit(uiEvent.tab)
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled.update { enabled }
    }

    object Factory {
        fun create(appModule: AppModule): TabBarViewModel =
            TabBarViewModel(appModule.sharingModule.authorizedUsersRepository)
    }
}
