/*
 * Reads the user and installation records left in the local Parse offline SQLite store and trades
 * the stored session token and installation id for new user, device and access tokens.
 * shouldDoTokenExchange checks the migration and finished flags in Preferences and whether the
 * stored user has a session token. exchangeToken does not check those flags itself. It reads both
 * records, calls parseTokenExchange, then updates the user, marks every calendar active, updates
 * the device, saves the tokens, sets parseTokenExchangeFinished and deletes the store. The
 * parseTokenExchangeFinished flag is what keeps the exchange from running again once it has
 * succeeded or been given up.
 */
package app.zentalin.cloud

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.cloud.domain.DeviceRepository
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.rest.NetworkService
import app.zentalin.common.data.rest.ParseTokenExchangeRequest
import app.zentalin.common.data.rest.TokenManager
import app.zentalin.common.extensions.zentalinDeviceName
import app.zentalin.common.extensions.zentalinLocale
import app.zentalin.common.extensions.zentalinVersionCode
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.user.data.rest.AuthenticationFailedException
import app.zentalin.user.data.rest.ParseTokenExchangeResponse
import app.zentalin.user.domain.UserRepository
import app.zentalin.user.domain.models.User

import com.google.gson.Gson

import java.util.Locale

class ParseUserService(
    private val userRepository: UserRepository,
    private val calendarRepository: CalendarRepository,
    private val deviceRepository: DeviceRepository,
    private val networkService: NetworkService,
    private val context: Context,
    private val tokenManager: TokenManager,
    private val prefs: Preferences
) {
    /**
     * The store's file name, schema version, table and column names, and the className values that
     * rows are looked up by.
     */
    companion object {
        val PARSE_OFFLINE_STORE = "ParseOfflineStore"
        val DATABASE_VERSION = 4
        val TABLE_NAME = "ParseObjects"
        val COLUM_CLASS_NAME = "className"
        val COLUM_JSON = "json"
        val USER_CLASS_NAME = "_User"
        val INSTALLATION_CLASS_NAME = "_Installation"
    }

    /**
     * Used only to open the existing store. The callbacks are empty, so opening it never creates
     * or changes tables. Overriding onDowngrade also stops Android's default exception when the
     * stored version is above 4.
     */
    class ParseDbHelper(context: Context) : SQLiteOpenHelper(context, PARSE_OFFLINE_STORE, null, DATABASE_VERSION)  {
        override fun onCreate(db: SQLiteDatabase) {
            // do nothing
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // do nothing
        }

        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // do nothing
        }
    }

    /**
     * Gson fills these from the stored JSON. Any key that is missing stays null.
     */
    private data class UserJson(
        val country: String? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val sessionToken: String? = null,
        val locale: String? = null,
        val email: String? = null
    )

    private data class InstallationJson(
        val deviceToken: String? = null,
        val installationId: String? = null
    )

    /**
     * Returns null when there is no store or no _Installation row. Gson throws if the stored text
     * is malformed JSON.
     */
    private fun getParseInstallation(): InstallationJson? {
        val json = parseSqliteJson(INSTALLATION_CLASS_NAME)

        json?.let {
            return Gson().fromJson(it, InstallationJson::class.java)
        }

        return null
    }

    private fun getParseUser(): UserJson? {
        val json =  parseSqliteJson(USER_CLASS_NAME)

        json?.let {
            return Gson().fromJson(it, UserJson::class.java)
        }

        return null
    }

    suspend fun exchangeToken() {
        val user = getParseUser()
        val installation = getParseInstallation()
        val name = context.zentalinDeviceName()
        val version = context.zentalinVersionCode()
        val locale = Locale.getDefault()
        val language = locale.zentalinLocale()
        // Empty strings stand in when no user or installation is stored, so the request is still
        // sent.
        val sessionToken = user?.sessionToken ?: ""
        val installationId = installation?.installationId ?: ""
        val installVersion = prefs.installVersionCode.toString()

        val response: ParseTokenExchangeResponse
        try {
            val request = ParseTokenExchangeRequest(
                deviceName = name,
                deviceType = "android",
                locale = language,
                appVersion = version,
                pushToken = installation?.deviceToken,
                installAppVersion = installVersion
            )
            response = networkService.parseTokenExchange(sessionToken, installationId, request)
        } catch (e: Exception) {
            if (e is AuthenticationFailedException) {
                Log.e("ParseTokenExchange authentication failed - skipping token exchange")
                prefs.parseTokenExchangeFinished = true
                context.deleteDatabase(PARSE_OFFLINE_STORE)
            } else {
                Log.e("ParseTokenExchange Error:", e)
            }
            return
        }

        val updatedUser = User(
            userId = response.userId,
            username = response.username,
            firstName = response.firstName,
            lastName = response.lastName,
            country = response.country,
            hasPro = response.hasPro,
        )
        userRepository.updateUser(updatedUser)

        // Runs only after the user update has returned. An exception in any step from here on
        // propagates and leaves the finished flag unset.
        calendarRepository.updateAllCalendarsSyncStatus(SyncStatus.active)

        val deviceId = response.deviceId
        // Here a missing installation becomes an empty token, while the request above sent null
        // for it.
        val token = installation?.deviceToken ?: ""
        // A blank stored profession is passed on as null.
        val profession = prefs.userProfession.let { prof -> if (prof.isNotEmpty()) prof else null }
        val notifications = emptyList<String>()

        deviceRepository.updateDevice(deviceId, language, version, token, notifications, profession)

        tokenManager.saveUserAndTokens(
            userId = response.userId,
            deviceId = response.deviceId,
            accessToken = response.accessToken,
            refreshToken = response.refreshToken,
            accessExpiresIn = response.accessExpiresIn
        )

        // Set only once the tokens are saved, so a throw in any earlier step allows the whole
        // exchange to be repeated.
        prefs.parseTokenExchangeFinished = true

        // Delete db because we don't need it anymore. If this crashes it doesn't matter, we will not
        // get this far again because prefs.parseTokenExchangeFinished is true.
        context.deleteDatabase(PARSE_OFFLINE_STORE)

        Log.d("ParseTokenExchange finished successfully")
    }

    /**
     * Returns the json column of the first row whose className matches, for example "_User", or
     * null. The databaseList check comes first because opening a missing file through
     * ParseDbHelper would create an empty database with no ParseObjects table, and the query would
     * then fail.
     */
    fun parseSqliteJson(className: String): String? {
        val dbs = context.databaseList()
        if (!dbs.any { it == PARSE_OFFLINE_STORE }) {
            // no parse db, nothing to migrate here
            return null
        }

        val db = ParseDbHelper(context).readableDatabase
        val projection = arrayOf(COLUM_CLASS_NAME, COLUM_JSON)
        val returnValue = db.query(
            TABLE_NAME,
            projection,
            "$COLUM_CLASS_NAME = ?",
            arrayOf(className),
            null,
            null,
            null
        ).let { cursor ->
            var returnValue: String? = null
            // Only the first matching row is used; any duplicates are ignored.
            if (cursor.moveToNext()) {
                returnValue = cursor.getString(cursor.getColumnIndexOrThrow(COLUM_JSON))
            }
            cursor.close()
            returnValue
        }

        // Closed after each lookup, so every call opens the database again.
        db.close()
        return returnValue
    }

    /**
     * Returns true only when the migration is done, the exchange is not finished and the stored
     * user has a non-null session token. An empty-string token still counts as present.
     */
    fun shouldDoTokenExchange(): Boolean {
        // if parse migration done and we have not done a token exchange yet
        // then do token exchange if we have a session token
        if (!prefs.didParseUserMigration) {
            // haven't done parse migration yet
            return false
        }

        if (!prefs.parseTokenExchangeFinished) {
            // let is called without ?., so the block also runs for a null token. That is what lets
            // the else branch mark the exchange finished when there is no user or token.
            return getParseUser()?.sessionToken.let {
                if (it != null) {
                    Log.d("Parse sessionToken and installationId present - will do token exchange.")
                    true
                } else {
                    Log.w("Will not do Parse token exchange - sessionToken $it")
                    prefs.parseTokenExchangeFinished = true
                    false
                }
            }
        }

        return false
    }
}
