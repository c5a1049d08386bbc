/*
 * Keeps the app config in a private app-config.json file and mirrors it in a StateFlow that starts
 * as a default AppConfigFile. loadAppConfig reads and parses the file, or writes a default when no
 * file exists. updateAppConfig writes the file first and publishes to the flow only after the
 * write succeeds.
 */
package app.zentalin.appconfig.data.local

import android.content.Context
import app.zentalin.appconfig.data.AppConfigFile
import app.zentalin.util.Log
import com.google.gson.Gson
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AppConfigLocalDatasource constructor(
    private val context: Context,
    private val gson: Gson
) {
    /**
     * Holds the default AppConfigFile until a load or update succeeds, so observers always have a
     * value.
     */
    private val appConfigFileFlow = MutableStateFlow(AppConfigFile())

    fun observeAppConfigFile(): StateFlow<AppConfigFile> {
        return appConfigFileFlow.asStateFlow()
    }

    suspend fun loadAppConfig(): Unit = withContext(Dispatchers.IO) {
        try {
            context.openFileInput("app-config.json").use { fis ->
                val json = fis.readBytes().decodeToString()
                val appConfigFile = gson.fromJson(
                    json,
                    AppConfigFile::class.java
                ) ?: throw IllegalStateException("Could not parse app config file")
                appConfigFileFlow.update { appConfigFile }
            }
        } catch (e: FileNotFoundException) {
            try {
                // A missing file gets a default config written; a failed write is caught below
                // because updateAppConfig rethrows.
                runBlocking { updateAppConfig(AppConfigFile()) }
            } catch (writeError: Exception) {
                Log.d(writeError)
            }
        } catch (e: Exception) {
            Log.d(e)
        }
    }

    suspend fun updateAppConfig(appConfigFile: AppConfigFile) = withContext(Dispatchers.IO) {
        try {
            val json = gson.toJson(appConfigFile)
            val inputStream = ByteArrayInputStream(json.encodeToByteArray())

            context.openFileOutput("app-config.json", Context.MODE_PRIVATE)
                .use { fos ->
                    inputStream.copyTo(fos)
                }

            appConfigFileFlow.update { appConfigFile }

        } catch (e: Exception) {
            Log.d(e)
            // The exception is rethrown so callers see that the config was not stored
            throw e
        }
    }
}
