/*
 * Drives the cloud user profile screen by merging dialog inputs held here, the user sync info from
 * the Realm database and the pro-features flag into one `uiState` flow. Compose-backed fields
 * carry the error, logout, sync-activated and loading flags that the screen reads and resets.
 * Logout calls the cloud service, then in the background either deletes local data or only the
 * cloud sync data and refreshes pro status, and fires a navigation event. A sync-info observer
 * registered in `init` shows the activation message and is removed in `onCleared`. Relink handling
 * waits for a `PurchaseAlreadyLinked` notification before opening the link dialog.
 */
package app.zentalin.ui.cloud.userProfile

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.R
import app.zentalin.cloud.SpringCloudService
import app.zentalin.cloud.SyncStatus
import app.zentalin.db.DatabaseObserver
import app.zentalin.db.RealmDatabase
import app.zentalin.db.SyncInfo
import app.zentalin.di.AppModule
import app.zentalin.purchases.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.purchases.verification.domain.ProVerificationRepository
import app.zentalin.rest.AuthenticationFailedException
import app.zentalin.rest.NetworkException
import app.zentalin.ui.messagebus.NotificationCenter
import app.zentalin.ui.messagebus.NotificationMessage
import app.zentalin.util.CalUtil
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UserProfileViewModel(
    private val context: Context,
    private val proVerificationRepository: ProVerificationRepository,
    private val notificationCenter: NotificationCenter,
    private val prefs: Preferences,
    private val proFeaturesActive: ProFeaturesActiveUseCase,
) : ViewModel() {

    /**
     * Holds the pending wait for a `PurchaseAlreadyLinked` message; it is cancelled before each
     * new wait, so at most one waiter runs.
     */
    private var notificationCenterJob: Job? = null
    /**
     * Inputs that come from the UI rather than the database, combined into `uiState` below.
     */
    private val inputs = MutableStateFlow(UserProfileInputs())

    /**
     * Null until Realm first emits. A StateFlow keeps its last value after sharing stops, so the
     * name getters below read the latest known user or see null.
     */
    private val userSyncFlow: StateFlow<SyncInfo?> = RealmDatabase(context).userSyncInfoFlow
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = null
        )

    /**
     * The prompt shows only if all checks hold. For example, with pro features active and a user
     * whose `hasPro()` is false, it is true; with no sync info, no user, `hasPro()` true or pro
     * features inactive, it is false.
     */
    val uiState: StateFlow<UserProfileUiState> =
        combine(inputs, userSyncFlow, proFeaturesActive.observe()) { inputs, syncInfo, proFeaturesActive ->
            UserProfileUiState(
                syncInfo = syncInfo,
                shouldShowLinkAccountPrompt = proFeaturesActive
                        && syncInfo != null
                        && syncInfo.user() != null
                        && syncInfo.user()?.hasPro() == false,
                alreadyLinkedState = UserProfileUiState.AlreadyLinkedState(
                    linkAccountDialogVisible = inputs.linkAccountDialogVisible,
                    alreadyLinkedAccount = inputs.alreadyLinkedAccount
                )
            )
        }.distinctUntilChanged().stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = UserProfileUiState(),
        )

    /**
     * Compose state read directly by the screen; the screen's dialogs depend on these flags.
     */
    var isErrorVisible by mutableStateOf(false)
    var isLogoutMessageVisible by mutableStateOf(false)
    var isCloudSyncActivatedMessageVisible by mutableStateOf(false)
    var errorMessage by mutableStateOf("")

    /**
     * Set for the whole logout; `showLogoutMessage` and `logout` return early while it is true, so
     * a second logout cannot start.
     */
    var loading by mutableStateOf(false)

    /**
     * Set with a new `NavEvent` only after a logout counted as successful.
     */
    private val _navigateToSettingsView = MutableLiveData<NavEvent>()
    val navigateToSettingsView: LiveData<NavEvent> = _navigateToSettingsView

    private var database: RealmDatabase? = null
    private var syncInfoObserver: DatabaseObserver? = null

    init {
        database = RealmDatabase(context)
        // The callback launches in its own Main scope, not `viewModelScope`, so it is not
        // cancelled with the ViewModel; it records cloud sync use, waits 400 ms, then shows the
        // activation message.
        syncInfoObserver = database?.registerSyncInfoObserver {
            CoroutineScope(Dispatchers.Main).launch {
                prefs.setDidUseCloudSync(true)
                delay(400.milliseconds)
                showCloudSyncActivatedMessage()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregisters the observer from the same database instance it was registered on in `init`.
        syncInfoObserver?.takeIf { database != null }?.let {
            database?.removeObserver(it)
        }
    }

    /**
     * `ShowRelinkAccountDialog` and `HideRelinkDialog` only toggle the input flag; `ForceRelink`
     * starts the relink coroutine.
     */
    fun handleUiEvent(event: UserProfileUiEvent) {
        when (event) {
            UserProfileUiEvent.ShowRelinkAccountDialog -> {
                inputs.update { it.copy(linkAccountDialogVisible = true) }
            }

            UserProfileUiEvent.ForceRelink -> {
                forceRelinkAccount()
            }

            UserProfileUiEvent.HideRelinkDialog -> {
                inputs.update { it.copy(linkAccountDialogVisible = false) }
            }
        }
    }

    private fun forceRelinkAccount() {
        viewModelScope.launch {
            // Links with the flag set to true, then refreshes the user from the cloud service once
            // that call returns.
            proVerificationRepository.linkAccountToPurchaseOnLogin(true)
            updateUser()
        }
    }

    /**
     * Each call restarts the wait: after 400 ms it suspends until the first
     * `PurchaseAlreadyLinked` message, then opens the dialog showing that message's linked
     * account.
     */
    fun checkLinkAccountToPurchaseState() {
        notificationCenterJob?.cancel()
        notificationCenterJob = viewModelScope.launch {
            delay(400)
            val purchaseAlreadyLinkedMessage = notificationCenter.observe(NotificationMessage.PurchaseAlreadyLinked::class).first()
            inputs.update {
                it.copy(
                    linkAccountDialogVisible = true,
                    alreadyLinkedAccount = purchaseAlreadyLinkedMessage.linkedAccount
                )
            }
        }
    }

    // show success message after cloud sync was activated
    internal fun showCloudSyncActivatedMessage() {
        isCloudSyncActivatedMessageVisible = true
    }

    fun showLogoutMessage() {
        if (loading) return
        isLogoutMessageVisible = true
    }

    /**
     * Does nothing while loading; the confirmation message is hidden as soon as the coroutine
     * starts.
     */
    fun logout(context: Context, removeLocalData: Boolean) {
        if (loading) return
        loading = true
        viewModelScope.launch {
            isLogoutMessageVisible = false

            // navigate to settings view on success
            var isSuccess = true
            // `AuthenticationFailedException` is a `NetworkException` that leaves `isSuccess`
            // true, so cleanup and navigation still run.
            try {
                SpringCloudService.get(context).logout()
            } catch (e: NetworkException) {
                Log.e("Error during logout", e)

                // no error box on AuthenticationFailedException
                if (e !is AuthenticationFailedException) {
                    // show error box
                    Log.w("Logout failed - show error box")
                    errorMessage = e.message!!
                    isErrorVisible = true
                    isSuccess = false
                }
            }

            // The cleanup runs in `GlobalScope`, so it is not cancelled with `viewModelScope`;
            // navigation is posted without waiting for it.
            if (isSuccess) {
                // remove synced data after logout success
                GlobalScope.launch {
                    // Removing local data deletes it entirely; otherwise only the cloud sync data
                    // is deleted. Either way pro status is updated after the deletion.
                    if (removeLocalData) {
                        SpringCloudService.get(context).deleteLocalData()
                    } else {
                        SpringCloudService.get(context).deleteCloudSyncData()
                    }

                    proVerificationRepository.updateProStatus(true)
                }
                _navigateToSettingsView.value = NavEvent(Unit)
            }
            // Reset on both the success and the error path so the buttons work again.
            loading = false
        }
    }

    /**
     * Takes the first letter of each name, uppercased: first name "anna" and last name "berg" give
     * "AB"; a missing name adds nothing, so no user gives "".
     */
    fun getUserInitals(): String {
        val syncInfo = userSyncFlow.value
        return (syncInfo?.user()?.firstName()?.firstOrNull()?.toString() ?: "").uppercase() +
                (syncInfo?.user()?.lastName()?.firstOrNull()?.toString() ?: "").uppercase()
    }

    fun getUserFullName(): String {
        val syncInfo = userSyncFlow.value
        // With no user this is " ", a single space between two empty names.
        return "${syncInfo?.user()?.firstName() ?: ""} ${syncInfo?.user()?.lastName() ?: ""}"
    }

    fun getUsername(): String {
        return userSyncFlow.value?.user()?.username() ?: ""
    }

    /** The last sync date as formatted text */
    fun getLastSyncText(): String {
        // Reads the date from `Preferences.get(context)`, not the injected `prefs`; with no
        // recorded sync it returns "".
        val lastSyncDate = Preferences.get(context).lastSyncLocalDate
        return if (lastSyncDate != null) {
            "${context.getString(R.string.last_sync)} ${CalUtil.get(context).formatShortDateAndTime(lastSyncDate)}"
        } else {
            ""
        }
    }

    fun getSyncStatusText(): String {
        // Only `SyncStatus.error` shows the error text; every other status is shown as active.
        return if (SpringCloudService.get(context).syncStatus == SyncStatus.error) {
            "${context.getString(R.string.sync_status)} ${context.getString(R.string.Error)}"
        } else {
            "${context.getString(R.string.sync_status)} ${context.getString(R.string.Active)}"
        }
    }

    fun updateUser() {
        // Does nothing unless cloud sync is enabled; network failures during the update are only
        // logged.
        if (SpringCloudService.get(context).isCloudSyncEnabled) {
            viewModelScope.launch {
                try {
                    SpringCloudService.get(context).updateUser()
                } catch (e: NetworkException) {
                    Log.e("Error during updateUser", e)
                }
            }
        }
    }

    /**
     * Builds the ViewModel from `AppModule`, taking both pro-related dependencies from its
     * `proVerificationModule`.
     */
    class Factory(private val appModule: AppModule) {
        fun create(): UserProfileViewModel {
            return UserProfileViewModel(
                context = appModule.context,
                proVerificationRepository = appModule.proVerificationModule.repository,
                notificationCenter = appModule.notificationCenter,
                prefs = appModule.preferences,
                proFeaturesActive = appModule.proVerificationModule.proFeaturesActive
            )
        }
    }
}
