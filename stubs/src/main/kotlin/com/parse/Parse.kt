// Stand-in for com.parse:parse-android (the served 1.17.3 lacks Parse.getServer and clashes with androidx).
// Objects, queries and the installation work locally; this build has no Parse server, so every call that needs
// one (save, fetch, find, cloud functions, sign-up, log-in, password reset) fails with CONNECTION_FAILED, given
// to the callback on the main thread or thrown. No account can be made through it; log-out works locally.
package com.parse

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.Date
import java.util.UUID

class ParseException(val code: Int, message: String?) : Exception(message) {
    companion object {
        const val CONNECTION_FAILED = 100
        const val OBJECT_NOT_FOUND = 101
        const val VALIDATION_ERROR = 142
        const val USERNAME_TAKEN = 202
        const val EMAIL_TAKEN = 203
        const val EMAIL_NOT_FOUND = 205
        const val INVALID_SESSION_TOKEN = 209

        internal fun noServer(what: String) = ParseException(CONNECTION_FAILED, "$what needs a Parse server; this build has none")
    }
}

fun interface SaveCallback { fun done(e: ParseException?) }
fun interface SignUpCallback { fun done(e: ParseException?) }
fun interface LogInCallback { fun done(user: ParseUser?, e: ParseException?) }
fun interface LogOutCallback { fun done(e: ParseException?) }
fun interface RequestPasswordResetCallback { fun done(e: ParseException?) }
fun interface FunctionCallback<T> { fun done(result: T?, e: ParseException?) }

object Parse {
    const val LOG_LEVEL_INFO = 4

    class Configuration private constructor(
        internal val context: Context,
        internal val applicationId: String?,
        internal val server: String?,
        internal val localDataStoreEnabled: Boolean,
        internal val maxRetries: Int,
    ) {
        class Builder(private val context: Context) {
            private var applicationId: String? = null
            private var server: String? = null
            private var localDataStore = false
            private var maxRetries = 5
            fun applicationId(applicationId: String) = apply { this.applicationId = applicationId }
            fun server(server: String) = apply { this.server = server }
            fun enableLocalDataStore() = apply { localDataStore = true }
            fun maxRetries(maxRetries: Int) = apply { this.maxRetries = maxRetries }
            fun build() = Configuration(context.applicationContext ?: context, applicationId, server, localDataStore, maxRetries)
        }
    }

    internal var configuration: Configuration? = null
    var logLevel = 6
        private set

    @JvmStatic
    fun initialize(configuration: Configuration) {
        this.configuration = configuration
    }

    @JvmStatic
    fun setLogLevel(level: Int) {
        logLevel = level
    }

    @JvmStatic
    fun getServer(): String? = configuration?.server

    internal fun onMainThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

open class ParseObject(val className: String) {
    var objectId: String? = null
        /**
         * The setter is internal here, so no caller can set objectId, unlike the library's
         * ParseObject, which has a public setObjectId.
         */
        internal set
    var createdAt: Date? = null
        internal set
    var updatedAt: Date? = null
        internal set

    /** Values as last saved or fetched, and with the changes made since. */
    private val serverData = LinkedHashMap<String, Any?>()
    private val estimatedData = LinkedHashMap<String, Any?>()

    /** A value may not be null (an explicit null is written as JSONObject.NULL). */
    fun put(key: String, value: Any?) {
        estimatedData[key] = requireNotNull(value) { "value may not be null" }
    }

    operator fun get(key: String): Any? = estimatedData[key]
    fun remove(key: String) { estimatedData.remove(key) }
    fun keySet(): Set<String> = estimatedData.keys.toSet()
    fun getString(key: String): String? = get(key) as? String
    fun getInt(key: String): Int = (get(key) as? Number)?.toInt() ?: 0
    fun getDouble(key: String): Double = (get(key) as? Number)?.toDouble() ?: 0.0
    fun getBoolean(key: String): Boolean = get(key) as? Boolean ?: false

    /** Drops the changes not yet saved. */
    fun revert() {
        estimatedData.clear()
        estimatedData.putAll(serverData)
    }

    @Throws(ParseException::class)
    fun fetch(): ParseObject = throw ParseException.noServer("fetch")

    fun saveInBackground(callback: SaveCallback) {
        Parse.onMainThread { callback.done(ParseException.noServer("save")) }
    }

    companion object {
        @JvmStatic
        fun createWithoutData(className: String, objectId: String?): ParseObject =
            ParseObject(className).also { it.objectId = objectId }
    }
}

class ParseQuery<T : ParseObject>(val className: String) {
    /** The constraints by key (operator to value), in the REST API's "where" form. */
    val constraints = LinkedHashMap<String, MutableMap<String, Any?>>()
    val order = ArrayList<String>()
    var limit = -1

    fun whereContainedIn(key: String, values: Collection<*>) = apply { constraint(key)["\$in"] = values.toList() }
    fun whereNotEqualTo(key: String, value: Any?) = apply { constraint(key)["\$ne"] = value }
    fun addAscendingOrder(key: String) = apply { order += key }

    @Throws(ParseException::class)
    fun find(): List<T> = throw ParseException.noServer("find")

    private fun constraint(key: String) = constraints.getOrPut(key) { LinkedHashMap() }

    companion object {
        @JvmStatic
        fun <T : ParseObject> getQuery(className: String): ParseQuery<T> = ParseQuery(className)
    }
}

class ParseUser : ParseObject("_User") {
    var sessionToken: String? = null
        internal set
    val email: String? get() = getString("email")

    fun setUsername(username: String) = put("username", username)
    fun setEmail(email: String) = put("email", email)
    fun setPassword(password: String) = put("password", password)

    fun signUpInBackground(callback: SignUpCallback) {
        Parse.onMainThread { callback.done(ParseException.noServer("sign-up")) }
    }

    companion object {
        private var currentUser: ParseUser? = null

        /**
         * Nothing in this stub ever sets currentUser to a user, so this always returns null; the
         * library instead returns the logged-in user, kept across launches.
         */
        @JvmStatic
        fun getCurrentUser(): ParseUser? = currentUser

        @JvmStatic
        fun logInInBackground(username: String, password: String, callback: LogInCallback) {
            Parse.onMainThread { callback.done(null, ParseException.noServer("log-in")) }
        }

        @JvmStatic
        @JvmOverloads
        fun logOutInBackground(callback: LogOutCallback? = null) {
            currentUser = null
            if (callback != null) Parse.onMainThread { callback.done(null) }
        }

        @JvmStatic
        fun requestPasswordResetInBackground(email: String, callback: RequestPasswordResetCallback) {
            Parse.onMainThread { callback.done(ParseException.noServer("password reset")) }
        }
    }
}

class ParseInstallation private constructor(val installationId: String) : ParseObject("_Installation") {
    var deviceToken: String?
        get() = getString("deviceToken")
        set(value) = if (value == null) remove("deviceToken") else put("deviceToken", value)

    companion object {
        private var current: ParseInstallation? = null

        /** The installation id is made once and kept in the app's files (Parse must be initialized first). */
        @JvmStatic
        @Synchronized
        fun getCurrentInstallation(): ParseInstallation = current ?: run {
            val context = checkNotNull(Parse.configuration) { "Parse.initialize was not called" }.context
            val file = File(context.filesDir, "parse_installation_id")
            val id = file.takeIf { it.exists() }?.readText()?.trim()?.takeIf { it.isNotEmpty() }
                ?: UUID.randomUUID().toString().also { file.writeText(it) }
            ParseInstallation(id).also { current = it }
        }
    }
}

object ParseCloud {
    @JvmStatic
    @Throws(ParseException::class)
    fun <T> callFunction(name: String, params: Map<String, *>): T = throw ParseException.noServer("cloud function $name")

    @JvmStatic
    fun <T> callFunctionInBackground(name: String, params: Map<String, *>, callback: FunctionCallback<T>) {
        Parse.onMainThread { callback.done(null, ParseException.noServer("cloud function $name")) }
    }
}
