/*
 * Keeps access and refresh tokens, the access token expiry time, user id and device id in an
 * encrypted SharedPreferences file protected by a keystore master key. The file is opened lazily
 * on first use. If the key or file cannot be loaded, they are deleted and recreated, which drops
 * all stored values. Expiry is stored as absolute epoch millis: saveTokens sets it from a relative
 * lifetime, invalidateAccessToken sets it to now, and isAccessTokenExpired compares it with the
 * clock.
 */
package app.zentalin.common.data.rest

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.zentalin.common.extensions.getLongFlowFor
import app.zentalin.common.utils.Log
import kotlinx.coroutines.flow.Flow
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.util.Date

class TokenManager(private val context: Context) {

    companion object {
        private const val KEY_ACCESS_TOKEN = "accessToken"
        private const val KEY_REFRESH_TOKEN = "refreshToken"
        private const val KEY_ACCESS_TOKEN_EXPIRES_DATE_MILLIS = "accessExpiresDate"
        private const val KEY_USER_ID = "userId"
        private const val KEY_DEVICE_ID = "deviceId"
    }

    /**
     * Runs on first access, not in the constructor, so PREFS_FILE_NAME is already set. A
     * GeneralSecurityException on opening triggers a single delete-and-retry. A second failure
     * propagates.
     */
    private val prefs: SharedPreferences by lazy {

        val key = getKey()
        try {
            loadSharedPreferences(key, context)
        }  catch (e: GeneralSecurityException) {
            Log.e("Loading shared preferences failed: ${e.message}. Trying delete and recreating", e)
            context.deleteSharedPreferences(PREFS_FILE_NAME)
            loadSharedPreferences(key, context)
        }
    }

    private val PREFS_FILE_NAME = "app.zentalin.jwt"

    /**
     * On failure, removes the keystore entry and, only if that entry existed, the prefs file, then
     * requests a fresh key once more.
     */
    private fun getKey(): String {
        return try {
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        } catch (e: GeneralSecurityException) {
            // Drop the broken master key and the prefs encrypted with it, then create a new key
            val spec = MasterKeys.AES256_GCM_SPEC
            KeyStore.getInstance("AndroidKeyStore").run {
                load(null)
                if (containsAlias(spec.keystoreAlias)) {
                    deleteEntry(spec.keystoreAlias)
                    context.deleteSharedPreferences(PREFS_FILE_NAME)
                }
            }
            MasterKeys.getOrCreate(spec)
        }
    }

    private fun loadSharedPreferences(masterKeyAlias: String, context: Context): SharedPreferences {
        return EncryptedSharedPreferences.create(
            PREFS_FILE_NAME,
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun invalidateAccessToken() {
        prefs.edit {
            putLong(KEY_ACCESS_TOKEN_EXPIRES_DATE_MILLIS, Date().time)
        }
    }

    fun saveTokens(accessToken: String, refreshToken: String, accessExpiresIn: Long) {
        prefs.edit {
            putString(KEY_ACCESS_TOKEN, accessToken)
            putString(KEY_REFRESH_TOKEN, refreshToken)
            // accessExpiresIn is added to epoch millis, so it must be milliseconds: now 1,000,000
            // plus 3,600,000 stores 4,600,000.
            val accessExpiresDate = Date().time + accessExpiresIn
            putLong(KEY_ACCESS_TOKEN_EXPIRES_DATE_MILLIS, accessExpiresDate)
        }
    }

    /**
     * These are two separate edits: the tokens are written first, then the user and device ids.
     */
    fun saveUserAndTokens(userId: String, deviceId: String, accessToken: String, refreshToken: String, accessExpiresIn: Long) {
        saveTokens(accessToken, refreshToken, accessExpiresIn)
        prefs.edit {
            putString(KEY_USER_ID, userId)
            putString(KEY_DEVICE_ID, deviceId)
        }
    }

    val accessToken: String?
        get() = prefs.getString(KEY_ACCESS_TOKEN, null)

    val refreshToken: String?
        get() = prefs.getString(KEY_REFRESH_TOKEN, null)

    val userId: String?
        get() = prefs.getString(KEY_USER_ID, null)

    val deviceId: String?
        get() = prefs.getString(KEY_DEVICE_ID, null)

    fun observeAccessTokenExpiresDate(): Flow<Long> =
        prefs.getLongFlowFor(KEY_ACCESS_TOKEN_EXPIRES_DATE_MILLIS, 0)

    /**
     * Removes all five keys but keeps the master key and file.
     */
    fun clearTokens() {
        prefs.edit {
            remove(KEY_ACCESS_TOKEN)
            remove(KEY_REFRESH_TOKEN)
            remove(KEY_ACCESS_TOKEN_EXPIRES_DATE_MILLIS)
            remove(KEY_USER_ID)
            remove(KEY_DEVICE_ID)
        }
    }

    fun isAccessTokenExpired(): Boolean {
        val accessTokenExpiresDateMillis = prefs.getLong(KEY_ACCESS_TOKEN_EXPIRES_DATE_MILLIS, 0)
        // Expired when nothing is stored (default 0) or when the stored time is not after now. A
        // value set by invalidateAccessToken therefore counts as expired.
        return accessTokenExpiresDateMillis == 0L || !Date(accessTokenExpiresDateMillis).after(Date())
    }
}
