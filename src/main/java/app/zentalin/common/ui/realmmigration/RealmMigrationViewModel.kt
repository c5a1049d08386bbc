/*
 * Drives a one-time data migration screen. launchMigration runs the repository's migrate() off the
 * main thread, publishes progress and any error through uiState, and on success re-initializes the
 * app, refreshes widgets and restarts navigation at TabbarActivity. The calling activity is held
 * only through a WeakReference, so the running migration does not keep it alive. sendErrorReport
 * shares the stored error message and a content URI for a copy of the database file through a
 * chooser.
 */
package app.zentalin.common.ui.realmmigration

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.common.domain.MigrationRepository
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.ui.theme.clearStackAndLaunch
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.main.AppInitializer
import app.zentalin.main.di.AppModule
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class RealmMigrationViewModel(
    private val appScope: CoroutineScope,
    private val migrationRepository: MigrationRepository,
    internal val widgetUtil: WidgetUtil,
    internal val appInitializer: AppInitializer,
) : ViewModel() {

    private val _uiState: MutableStateFlow<RealmMigrationScreenUiState> = MutableStateFlow(
        RealmMigrationScreenUiState()
    )
    val uiState: StateFlow<RealmMigrationScreenUiState> = _uiState.asStateFlow()

    // The most recent activity passed to launchMigration, held weakly.
    private var activityRef: WeakReference<Activity>? = null

    fun handleUiEvent(event: RealmMigrationScreenUiEvent) {
        when (event) {
            is RealmMigrationScreenUiEvent.SendErrorReport -> {
                sendErrorReport(event.activity)
            }
        }
    }

    fun launchMigration(activity: Activity?) {
        // The reference is replaced before the in-progress check, so a repeat call during a
        // running migration only changes which activity receives the final navigation.
        activityRef = WeakReference(activity)
        if (uiState.value.migrationInProgress) {
            return
        }

        // Running in appScope rather than viewModelScope means the migration is not cancelled when
        // this ViewModel is cleared.
        appScope.launch(Dispatchers.IO) {
            _uiState.update {
                it.copy(
                    migrationInProgress = true,
                )
            }
            // Any thrown error becomes a failed Result, so migrationInProgress is always reset;
            // migrate() may also return a failure directly.
            val result = try {
                migrationRepository.migrate()
            } catch (e: Throwable) {
                Log.d("Migration failed: ${e.stackTraceToString()}")
                Result.failure(e)
            }
            // On success exceptionOrNull() is null, which clears any earlier error.
            _uiState.update {
                it.copy(
                    migrationInProgress = false,
                    migrationError = result.exceptionOrNull(),
                )
            }
            if (result.isSuccess) {
                // Initialization, the widget refresh and navigation run on the main thread.
                withContext(Dispatchers.Main) {
                    appInitializer.initialize()
                    widgetUtil.forceUpdateWidgets()
                    // If the activity was collected, is finishing or is destroyed, navigation is
                    // skipped.
                    activityRef?.get()?.takeUnless { it.isFinishing || it.isDestroyed }
                        ?.clearStackAndLaunch(TabbarActivity::class.java)
                }
            }
        }
    }

    /**
     * Returns null when the database file does not exist; otherwise returns a FileProvider content
     * URI.
     */
    private suspend fun getRealmDatabaseFile(context: Context): Uri? {
        return withContext(Dispatchers.IO) {
            val databaseFile = File(context.filesDir, "Zentalin")
            val cacheFile = File(context.cacheDir, "data.log")
            cacheFile.deleteOnExit()
            if (databaseFile.exists()) {
                // Share a copy from the cache dir; fall back to the original file if copying fails
                val copy = try {
                    // Overwrite is enabled, so a copy left by an earlier report is replaced. If
                    // the copy fails, the original file is shared instead.
                    databaseFile.copyTo(cacheFile, true)
                } catch (e: IOException) {
                    databaseFile
                }
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", copy)
            } else {
                null
            }
        }
    }

    private fun sendErrorReport(activity: Activity) {
        // This runs on viewModelScope's main dispatcher; the file work moves to IO inside
        // getRealmDatabaseFile.
        viewModelScope.launch {
            val uri = getRealmDatabaseFile(activity)
            // Reads the latest error; with no error, the message extra is null.
            val errorMessage = uiState.value.migrationError
            val recipient = Constants.ZENTALIN_SUPPORT_EMAIL
            val subject = "Migration Error Report"
            val message = errorMessage?.message
            val i = Intent(Intent.ACTION_SEND)
            i.type = "application/octet-stream"
            i.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            i.putExtra(Intent.EXTRA_SUBJECT, subject)
            i.putExtra(Intent.EXTRA_TEXT, message)
            // When uri is null, the intent carries no attachment.
            i.putExtra(Intent.EXTRA_STREAM, uri)

            // Lets the chosen receiving app open the content URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(i, null))
        }
    }

    /**
     * Builds the ViewModel from the dependencies held by AppModule.
     */
    class Factory(private val appModule: AppModule) {
        fun create(): RealmMigrationViewModel {
            return RealmMigrationViewModel(
                appScope = appModule.coroutineScope,
                migrationRepository = appModule.migrationRepository,
                widgetUtil = appModule.widgetUtil,
                appInitializer = appModule.appInitializer,
            )
        }
    }
}
