/*
 * Keeps the app config in a private JSON file and mirrors the last loaded or written value in a
 * StateFlow that starts with the AppConfigFile defaults. Observers see those defaults until
 * loadAppConfig has run, and they keep seeing them if reading fails. Writes go through
 * updateAppConfig, which changes the flow only after the file has been written.
 */
package app.zentalin.common.appconfig.data.local

import android.content.Context
import app.zentalin.common.appconfig.data.AppConfigFile
import app.zentalin.common.utils.Log
import com.google.gson.Gson
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AppConfigLocalDatasource(
    private val context: Context,
    private val gson: Gson,
) {
    private val appConfigFileFlow = MutableStateFlow(AppConfigFile())

    suspend fun loadAppConfig(): Unit = withContext(Dispatchers.IO) {
        try {
            val adConfigJsonString = context.openFileInput("app-config.json").use { stream ->
                stream.readBytes().decodeToString()
            }
            // Gson returns null for an empty file, so that case becomes an error and is logged
            // like other parse failures, leaving the flow unchanged.
            val appConfig = gson.fromJson(adConfigJsonString, AppConfigFile::class.java)
                ?: throw IllegalStateException("Could not parse app config file")
            appConfigFileFlow.value = appConfig
        } catch (e: FileNotFoundException) {
            // No stored config yet: persist the defaults. A failed write is logged by
            // updateAppConfig and loading goes on with the defaults.
            runCatching { updateAppConfig(AppConfigFile()) }
        } catch (e: Exception) {
            Log.d(e)
        }
    }

    fun observeAppConfigFile(): StateFlow<AppConfigFile> = appConfigFileFlow.asStateFlow()

    suspend fun updateAppConfig(appConfigFile: AppConfigFile) = withContext(Dispatchers.IO) {
        try {
            val adConfigJsonString = gson.toJson(appConfigFile)
            // Mode 0 is private mode, so each write replaces the file instead of appending to it.
            context.openFileOutput("app-config.json", 0).use { stream ->
                stream.write(adConfigJsonString.toByteArray())
            }
            appConfigFileFlow.value = appConfigFile
        } catch (e: Exception) {
            Log.d(e)
            // Rethrown so the caller sees that the config was not stored
            throw e
        }
    }
}
