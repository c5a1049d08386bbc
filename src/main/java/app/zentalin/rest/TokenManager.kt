/*
 * Keeps the access and refresh tokens, an absolute access expiry time, and the user and device ids
 * in EncryptedSharedPreferences protected by an Android Keystore master key. Construction gets or
 * recreates the key and opens the encrypted file. If opening fails, it deletes the file and opens
 * it once more, which loses any stored values. Writers save tokens with an expiry computed from a
 * lifetime, readers return null for absent entries, and clearTokens removes all five entries.
 */
package app.zentalin.rest

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.zentalin.util.Log
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.util.Date

class TokenManager(private val context: Context) {

    companion object {
        private const val PREFS_FILE_NAME = "app.zentalin.jwt"
        private const val PREF_NAME = "jwt_prefs"
        private const val ACCESS_TOKEN = "accessToken"
        private const val REFRESH_TOKEN = "refreshToken"
        private const val ACCESS_EXPIRES_DATE = "accessExpiresDate"
        private const val USER_ID = "userId"
        private const val DEVICE_ID = "deviceId"
    }

    private lateinit var prefs: SharedPreferences

    /**
     * The key is fetched outside the try, so a key failure that survives getKey's own retry, or a
     * second open failure, throws from the constructor.
     */
    init {
        val key = getKey()
        try {
            loadSharedPreferences(key, context)
        } catch (e: GeneralSecurityException) {
            Log.e("Loading shared preferences failed: ${e.message}. Trying delete and recreating", e)
            context.deleteSharedPreferences(PREFS_FILE_NAME)
            loadSharedPreferences(key, context)
        }
    }

    /**
     * Gets or creates the master key for the EncryptedSharedPreferences.
     *
     * @return the master key
     */
    private fun getKey(): String {
        return try {
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        } catch (e: GeneralSecurityException) {
            // Catch and delete bad keys and retry to getOrCreate
            val keyAlias = MasterKeys.AES256_GCM_SPEC
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // The Android Keystore must be loaded with a null parameter before its aliases can be
            // queried.
            keyStore.load(null)
            // Prefs encrypted under the deleted key could no longer be decrypted, so the file is
            // deleted with it.
            if (keyStore.containsAlias(keyAlias.keystoreAlias)) {
                keyStore.deleteEntry(keyAlias.keystoreAlias)
                context.deleteSharedPreferences(PREFS_FILE_NAME)
            }
            MasterKeys.getOrCreate(keyAlias)
        }
    }

    /**
     * Loads the shared preferences.
     *
     * @param masterKeyAlias the master key alias
     * @param context        the context
     */
    private fun loadSharedPreferences(
        masterKeyAlias: String,
        context: Context
    ) {
        prefs = EncryptedSharedPreferences.create(
            PREFS_FILE_NAME,
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun saveTokens(accessToken: String, refreshToken: String, accessExpiresIn: Long) {
        val editor = prefs.edit()
        editor.putString(ACCESS_TOKEN, accessToken)
        editor.putString(REFRESH_TOKEN, refreshToken)
        // Stores an absolute epoch-millisecond deadline, adding accessExpiresIn as milliseconds: a
        // now of 1,000,000 plus 3,600,000 stores 4,600,000.
        editor.putLong(ACCESS_EXPIRES_DATE, Date().time + accessExpiresIn)
        editor.apply()
    }

    fun saveUserAndTokens(userId: String, deviceId: String, accessToken: String, refreshToken: String, accessExpiresIn: Long) {
        // The tokens and the ids are written in two separate editor batches, each applied on its
        // own, so they are not saved as one change.
        saveTokens(accessToken, refreshToken, accessExpiresIn)
        val editor = prefs.edit()
        editor.putString(USER_ID, userId)
        editor.putString(DEVICE_ID, deviceId)
        editor.apply()
    }

    fun getAccessToken(): String? {
        return prefs.getString(ACCESS_TOKEN, null)
    }

    fun getRefreshToken(): String? {
        return prefs.getString(REFRESH_TOKEN, null)
    }

    fun getUserId(): String? {
        return prefs.getString(USER_ID, null)
    }

    fun getDeviceId(): String? {
        return prefs.getString(DEVICE_ID, null)
    }

    fun clearTokens() {
        val editor = prefs.edit()
        editor.remove(ACCESS_TOKEN)
        editor.remove(REFRESH_TOKEN)
        editor.remove(ACCESS_EXPIRES_DATE)
        editor.remove(USER_ID)
        editor.remove(DEVICE_ID)
        editor.apply()
    }

    fun isAccessTokenExpired(): Boolean {
        val storedDate = prefs.getLong(ACCESS_EXPIRES_DATE, 0)
        // A missing entry reads as 0 and counts as expired, as does a deadline equal to now: with
        // 5,000 stored and a now of 5,000, the deadline is not after now, so this returns true.
        return storedDate == 0L || !Date(storedDate).after(Date())

    }

}
