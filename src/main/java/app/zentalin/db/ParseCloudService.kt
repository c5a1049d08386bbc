/*
 * Connects the app to a Parse server for accounts, push-token registration and two-way sync of
 * templates, events, template rotations and reports between the local RealmDatabase and the cloud.
 * Account calls (login, sign-up, logout, password reset) run in the background and report an error
 * code and message through an onFinish callback, where code 0 means success. requestSync
 * coordinates runs through the shared syncRunning, localIsDirty and cloudIsDirty flags. On an IO
 * thread, syncInBackgroundThread first pushes, in a fixed order that stops at the first failing
 * step, and then pulls everything changed since the stored last sync date. Cloud function calls
 * made through callCloudFunction pass their outcome to handleCloudCallError, which tracks an
 * invalid session and broadcasts it once; a live query subscription and a default network callback
 * start pulls when other installations change data and a full sync when the network returns.
 */
package app.zentalin.db

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper

import app.zentalin.Constants
import app.zentalin.MessagingService
import app.zentalin.R
import app.zentalin.model.CalendarDay
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.SingletonHolder

import com.google.gson.Gson
import com.parse.FunctionCallback
import com.parse.Parse
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SignUpCallback
import com.parse.livequery.LiveQueryException
import com.parse.livequery.ParseLiveQueryClient
import com.parse.livequery.ParseLiveQueryClientCallbacks
import com.parse.livequery.SubscriptionHandling

import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.InputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

import org.json.JSONObject

/**
 * Created only through the companion object, which hands the constructor reference to
 * SingletonHolder. The init block configures the Parse SDK and the live query client, so an
 * instance must exist before any other member here is used.
 */
class ParseCloudService private constructor(var context: Context)   {

    companion object: SingletonHolder<ParseCloudService, Context>(::ParseCloudService) {
        /**
         * Sync counts as enabled when the local database holds a cloud sync account email. Each
         * call also copies the account user id into Preferences, so every caller that checks
         * (requestSync, registerLiveQuery, disconnectLiveQuery) refreshes that stored cloud id as
         * a side effect.
         */
        fun isCloudSyncEnabled(context: Context) : Boolean {
            val db = RealmDatabase(context)
            Preferences.get(context).setCloudId(db.cloudSyncAccountUserId())
            val enabled = db.cloudSyncAccountEmail() != null
            // The database is closed before returning; every method here opens its own short-lived
            // RealmDatabase instead of sharing one.
            db.close()
            return enabled
        }
    }

    /**
     * Written under synchronized(this) in requestSync. While it is true, further requests only
     * record dirty flags instead of starting a second run.
     */
    var syncRunning = false
    /**
     * Records that a push was requested while a run was active or the network was down; it is read
     * when the run ends to start a follow-up sync.
     */
    var localIsDirty  = false
    /**
     * Pull counterpart of localIsDirty. It is set the same way and read at the same point.
     */
    var cloudIsDirty = false

    /**
     * Set by handleCloudCallError on an invalid or missing session token and cleared by any other
     * outcome or by a successful login; it lets the session-invalid broadcast fire only on the
     * first failure in a row.
     */
    var sessionIsInvalid: Boolean = false

    /**
     * Holds the localized message of the last failed cloud call. It is reset to null after a
     * successful call through callCloudFunction or a successful login.
     */
    var lastErrorMessage : String? = null

    /**
     * Reads the account user id straight from the local database, while isCloudSyncEnabled also
     * mirrors it into Preferences.
     */
    fun cloudSyncUserId(): String {
        val db = RealmDatabase(context)
        val userId = db.cloudSyncAccountUserId()
        db.close()
        return userId
    }

    /**
     * The order matters: the network callback and live query are torn down before the new account
     * is stored and rebuilt afterwards, so registerLiveQuery's isCloudSyncEnabled check already
     * sees the new account.
     */
    fun updateCloudSyncAccount(user: User) {
        this.unregisterLiveQuery()
        val db = RealmDatabase(context)
        db.updateCloudSyncAccount(user)
        db.close()
        this.registerLiveQuery()
    }


    //### Parse Server Setup

    var liveQueryClient: ParseLiveQueryClient? = null
    /**
     * Assigned in connectLiveQuery and cleared only by the unsubscribe callback there; while it is
     * non-null, connectLiveQuery does not subscribe again.
     */
    var subscription: SubscriptionHandling<ParseObject>? = null
    /**
     * The query used for the subscription, kept so disconnectLiveQuery can unsubscribe exactly
     * that query.
     */
    var liveQuery: ParseQuery<ParseObject>? = null
    /**
     * Kept in step with the socket by the client listener below; the delayed reconnect check reads
     * it.
     */
    var liveQueryIsConnected: Boolean = false

    /**
     * The callback currently registered with ConnectivityManager, kept so it can be unregistered
     * later; it is null when none is registered.
     */
    var networkCallback: ConnectivityManager.NetworkCallback? = null

    init {
        // maxRetries(0) makes the SDK give up on a failed request at once, so network errors reach
        // the callbacks and catch blocks here without delay.
        Parse.initialize(Parse.Configuration.Builder(context)
                .applicationId("YOUR_PARSE_APP_ID")
                .enableLocalDataStore()
                .server("https://parse-server.example/parse")
                .maxRetries(0)
                .build())

        Parse.setLogLevel(Parse.LOG_LEVEL_INFO)

        // The listener registered below drives liveQueryIsConnected and restarts the socket after
        // unexpected drops.
        liveQueryClient = ParseLiveQueryClient.Factory.getClient()
        liveQueryClient!!.registerListener(object: ParseLiveQueryClientCallbacks {
            override fun onLiveQueryClientConnected(client: ParseLiveQueryClient?) {
                liveQueryIsConnected = true
            }

            override fun onLiveQueryClientDisconnected(client: ParseLiveQueryClient?, userInitiated: Boolean) {

                // try to reconnect after a short delay if the connection was lost unexpectedly
                if (!userInitiated && isNetworkReachable()) {
                    // The check runs again after 3000 ms, so it only reconnects if the network is
                    // still up and no connect has arrived in the meantime, for example one
                    // triggered by connectLiveQuery.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (isNetworkReachable() && !liveQueryIsConnected) {
                            Log.d("onLiveQueryClientDisconnected - reconnecting")
                            client?.reconnect()
                        }
                    }, 3000)
                }
                // This is cleared after the retry is scheduled, so the delayed check sees false
                // unless onLiveQueryClientConnected ran during the delay.
                liveQueryIsConnected = false
            }

            // Query and socket errors are only received, not handled; recovery relies on the
            // disconnect callback above and the network callback.
            override fun onLiveQueryError(client: ParseLiveQueryClient?, reason: LiveQueryException?) {
            }
            override fun onSocketError(client: ParseLiveQueryClient?, reason: Throwable?) {
            }

        }) }

    //### Push Notification Token
    fun saveDeviceToken(deviceToken: String) {
        // Without a logged-in user or a current installation the method does nothing. The token is
        // tied to the installation together with the user's objectId.
        val user = ParseUser.getCurrentUser() ?: return

        val installation = ParseInstallation.getCurrentInstallation() ?: return

        // return if the saved token and the installation user id are unchanged
        val deviceTokenSaved = Preferences.get(context).getDeviceTokenSaved()
        // The save is skipped when the given token equals the one last saved
        // successfully and the installation belongs to this user.
        val userId = installation.get("userId") as String?
        if (deviceToken == deviceTokenSaved && userId == user.objectId) {
            return
        }

        // The token and user id are set on the installation before the save, so the equality check
        // above compares against both values on the next call.
        installation.deviceToken = deviceToken
        installation.put("userId", user.objectId) // save app user id in installation

        installation.saveInBackground {  error ->
            if (error == null) {
                Log.d("Saved installation device token")
                // The token is stored only after a successful save. After a failure the next call
                // with the same token is not skipped and the save is retried.
                Preferences.get(context).setDeviceTokenSaved(installation.deviceToken)
            }
            else {
                Log.e("Error saving installation device token", error)
            }
        }
    }

    //### REST API FUNCTIONS

    fun logoutCurrentUser(onFinish: (Int, String?) -> Unit) {
        // Fails fast with CLOUD_ERROR_NO_CONNECTION and a localized message when there is no
        // network, like the other account calls.
        if (!isNetworkReachable()) {
            onFinish(Constants.CLOUD_ERROR_NO_CONNECTION, context.getString(R.string.error_no_connection))
            return
        }

        val installation = ParseInstallation.getCurrentInstallation()
        if (installation != null) {
            // remove current userId from installation as user is NOT logged in afterwards
            installation.put("userId", "")
            // The installation save is not awaited. logoutInternal starts right away, and the
            // save's outcome never reaches onFinish.
            installation.saveInBackground {  error ->
                if (error == null) {
                    print("Removed installation userId")
                }
                else {
                    Log.e(error)
                }
            }
            this.logoutInternal(onFinish)
        }
        else {
            this.logoutInternal(onFinish)
        }
    }

    /**
     * The stored session token is cleared before the logout request, so it is gone locally even if
     * the server logout fails.
     */
    private fun logoutInternal(onFinish: (Int, String?) -> Unit) {
        Preferences.get(context).setSessionToken(null)
        ParseUser.logOutInBackground { error ->
            var errorCode = 0
            var errorMessage : String? = null
            if (error != null) {
                errorCode = Constants.CLOUD_ERROR_GENERAL
                errorMessage = error.localizedMessage
            }
            // The live query is disconnected in both outcomes. onFinish gets (0, null) on success
            // and CLOUD_ERROR_GENERAL with the SDK message on failure.
            this.disconnectLiveQuery()
            onFinish(errorCode, errorMessage)
        }
    }

    /**
     * Logs in with the email as username, which matches how createUser signs users up. Parse error
     * codes are mapped to app codes, and onFinish gets (0, null) on success.
     */
    fun loginUser(email: String, password: String, onFinish: (Int, String?) -> Unit) {
        if (!isNetworkReachable()) {
            onFinish(Constants.CLOUD_ERROR_NO_CONNECTION, context.getString(R.string.error_no_connection))
            return
        }

        ParseUser.logInInBackground(email, password) { user, error ->
            var errorCode = 0
            var errorMessage : String? = null
            if (user != null) {
                // On success the session token is stored, error state is cleared, the push token
                // is sent again and live query registration starts, so sync events begin arriving
                // for this user.
                Preferences.get(context).setSessionToken(user.sessionToken)
                print("login success")
                lastErrorMessage = null
                sessionIsInvalid = false
                MessagingService().updateToken(context)
                registerLiveQuery()
            } else {
                errorMessage = error!!.localizedMessage
                when(error.code) {
                    // On login, EMAIL_NOT_FOUND is mapped to the email-not-verified code, which
                    // differs from the mapping in requestPasswordReset.
                    ParseException.EMAIL_NOT_FOUND -> {
                        errorCode = Constants.CLOUD_ERROR_EMAIL_NOT_VERIFIED
                    }
                    ParseException.OBJECT_NOT_FOUND -> {
                        errorCode = Constants.CLOUD_ERROR_INVLAID_USER_PASSWORD
                        // A locked account shares the OBJECT_NOT_FOUND code with a wrong password
                        // and is told apart only by the message text.
                        if (errorMessage != null && errorMessage.contains("multiple failed login attempts")) {
                            // special case bad password error
                            errorCode = Constants.CLOUD_ERROR_ACCOUNT_LOCKED
                        }
                    }
                    // This code is treated as a general error but shows the app's cloud_error text
                    // instead of the server message; createUser and requestPasswordReset do the
                    // same.
                    3840 -> {
                        errorCode = Constants.CLOUD_ERROR_GENERAL
                        errorMessage = context.getString(R.string.cloud_error)
                    }
                    else -> {
                        errorCode = Constants.CLOUD_ERROR_GENERAL
                        Log.e("error during log in " + errorMessage + ")")
                    }
                }
            }
            onFinish(errorCode, errorMessage)
        }
    }

    /**
     * Wraps the SDK's cached current user in UserParse. It returns null when no user is logged in
     * and makes no network call.
     */
    fun authenticatedUser() : User? {
        val currentUser = ParseUser.getCurrentUser() ?: return null
        return UserParse(currentUser)
    }

    /**
     * The email is used as both username and email, so later logins by email work. Locale and name
     * are stored on the user record.
     */
    fun createUser(email: String, password: String, firstName: String,
               lastName: String, onFinish: (Int, String?) -> Unit) {

        if (!isNetworkReachable()) {
            onFinish(Constants.CLOUD_ERROR_NO_CONNECTION, context.getString(R.string.error_no_connection))
            return
        }

        // The first configured locale becomes the stored locale with underscores, for example the
        // tag "de-DE" becomes "de_DE".
        val locale = context.resources.configuration.locales.get(0).toLanguageTag().toString().replace("-", "_")
        val newUser = ParseUser()
        newUser.setPassword(password)
        newUser.setEmail(email)
        newUser.setUsername(email)
        newUser.put(ParseConst.LOCALE, locale)
        newUser.put(ParseConst.FIRST_NAME, firstName)
        newUser.put(ParseConst.LAST_NAME, lastName)
        newUser.signUpInBackground(SignUpCallback { error ->
            var errorCode = 0
            var errorMessage : String? = null
            if (error != null) {
                errorMessage = error.localizedMessage
                when(error.code) {
                    // Both a taken username and a taken email map to one code, since the username
                    // is the email.
                    ParseException.USERNAME_TAKEN,
                    ParseException.EMAIL_TAKEN -> {
                        Log.d("email / username taken")
                        errorCode = Constants.CLOUD_ERROR_USER_ALREADY_EXISTS
                    }
                    // Server-side validation failures on sign-up are reported to the caller as
                    // password policy errors.
                    ParseException.VALIDATION_ERROR -> {
                        errorCode = Constants.CLOUD_ERROR_PASSWORD_POLICY
                    }
                    3840 -> {
                        errorMessage = context.getString(R.string.cloud_error)
                        errorCode = Constants.CLOUD_ERROR_GENERAL
                    }
                    else -> {
                        errorCode = Constants.CLOUD_ERROR_GENERAL
                        Log.d("error during createUser " + errorMessage + ")")
                    }
                }
                onFinish(errorCode, errorMessage)
            }
            else {
                // the user is logged in after sign up, log out again
                ParseUser.logOutInBackground {
                    // A logout error is only logged. Both branches finish with code 0 and a null
                    // message, because the sign-up itself succeeded.
                    if (it != null) {
                        Log.e("error during user log out after sing up", it)
                        onFinish(errorCode, errorMessage)
                    }
                    else {
                        Log.d("user logged out after sing up")
                        onFinish(errorCode, errorMessage)
                    }
                }
            }
        })
    }

    /**
     * On this call, EMAIL_NOT_FOUND means no account exists for the email and maps to
     * CLOUD_ERROR_USER_NOT_FOUND.
     */
    fun requestPasswordReset(email: String, onFinish: (Int, String?) -> Unit) {

        if (!isNetworkReachable()) {
            onFinish(Constants.CLOUD_ERROR_NO_CONNECTION, context.getString(R.string.error_no_connection))
            return
        }

        ParseUser.requestPasswordResetInBackground(email
        ) { error ->
            var errorCode = 0
            var errorMessage : String? = null
            if (error != null) {
                errorMessage = error?.localizedMessage
                when(error.code) {
                    ParseException.EMAIL_NOT_FOUND -> {
                        errorCode = Constants.CLOUD_ERROR_USER_NOT_FOUND
                    }
                    3840 -> {
                        errorCode = Constants.CLOUD_ERROR_GENERAL
                        errorMessage = context.getString(R.string.cloud_error)
                    }
                    else -> {
                        errorCode = Constants.CLOUD_ERROR_GENERAL
                        Log.d("error during password reset " + errorMessage + ")")
                    }
                }
            }
            onFinish(errorCode, errorMessage)
        }
    }


    /**
     * Emails whose confirmation resend succeeded during this instance's lifetime. The list lives
     * only in memory and may hold duplicates.
     */
    var sendConfirmationMails = mutableListOf<String>()

    /**
     * Returns true only for an email already added by a successful resendConfimationMail in this
     * process.
     */
    fun canResendConfimationMail(email: String): Boolean {
        return sendConfirmationMails.contains(email)
    }

    /**
     * Posts a form straight to the server's resend endpoint with HttpURLConnection instead of
     * going through the Parse SDK. The result is delivered on the main thread.
     */
    fun resendConfimationMail(email: String, onFinish: (Int, String?) -> Unit) {
        if (!isNetworkReachable()) {
            onFinish(Constants.CLOUD_ERROR_NO_CONNECTION, context.getString(R.string.error_no_connection))
            return
        }

        // The HTTP work runs on Dispatchers.IO inside withContext, and the coroutine resumes on
        // Main before onFinish is called.
        GlobalScope.launch(Dispatchers.Main) {
            var callbackError = withContext(Dispatchers.IO) {
                // The result starts as the general error code and becomes 0 only when the status
                // is 200 and the body contains "Link Sent!".
                var callBackError = Constants.CLOUD_ERROR_GENERAL
                try {
                    val endpoint = Parse.getServer() + "/apps/YOUR_PARSE_APP_ID/resend_verification_email"
                    val url = URL(endpoint)
                    val conn = url.openConnection() as HttpURLConnection
                    // Read and connect each time out after 5000 ms. A timeout throws, is caught
                    // below and leaves the general error code.
                    conn.readTimeout = 5000
                    conn.connectTimeout = 5000
                    conn.requestMethod = "POST"
                    conn.doInput = true
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")

                    var postData = "username=" + URLEncoder.encode(email, "utf-8");
                    val os: OutputStream = BufferedOutputStream(conn.outputStream)
                    val writer = BufferedWriter(
                        OutputStreamWriter(os, "UTF-8"))
                    writer.write(postData)
                    writer.flush()
                    writer.close()
                    os.close()

                    conn.connect()
                    val responseCode: Int = conn.responseCode
                    val response = try {
                        // For status 400 and above, getInputStream throws an IOException, which
                        // the outer catch turns into the general error.
                        val inputStream: InputStream = conn.inputStream
                        inputStream.bufferedReader().use { it.readText() }
                    } finally {
                        // The connection is released in finally, even when reading the body
                        // throws.
                        conn.disconnect()
                    }

                    if (responseCode == HttpURLConnection.HTTP_OK && response.contains("Link Sent!")) {
                        this@ParseCloudService.sendConfirmationMails.add(email)
                        callBackError = 0
                    }
                }
                catch (e: Exception) {
                    Log.e(e)
                }
                return@withContext callBackError
            }
            // The message is the cloud_error text in both outcomes. Only the code tells success
            // (0) from failure.
            onFinish(callbackError, context.getString(R.string.cloud_error))
        }
    }

    //### SYNC FUNCTIONS


    fun hasCloudData(onFinish: (Boolean, String?) -> Unit) {
        // Calls the "sync" cloud function with no lastSync parameter and reports true only if the
        // reply has a lastSync string and at least one template. This call bypasses
        // callCloudFunction, so it does not touch the session-invalid state or lastErrorMessage.
        val params: MutableMap<String, Any> = LinkedHashMap()
        ParseCloud.callFunctionInBackground("sync", params, FunctionCallback<Any> { object_, error ->
            var errorMessage : String? = null
            var hasData = false
            if (error != null) {
                errorMessage = context.getString(R.string.cloud_error)
                Log.d("server hasCloudData call failed " + error.message + ")")
            }
            else {
                // The safe casts turn any unexpected reply shape into null, which makes hasData
                // false rather than throwing. For example, a reply with a lastSync string and an
                // empty templates list gives false.
                val resultMap = object_ as? Map<String, Any>
                val lastSyncDate = resultMap?.get("lastSync") as? String
                val templates = resultMap?.get("templates") as? ArrayList<Any>
                if (lastSyncDate is String && templates != null && templates.size > 0) {
                    hasData = true
                }
            }
            onFinish(hasData, errorMessage)
        })
    }


    /**
     * The entry point for sync requests from the UI, the network callback and the live query. It
     * validates the account and session, then either starts a run or only records dirty flags.
     */
    fun requestSync(push: Boolean, pull: Boolean) {

        if (!isCloudSyncEnabled(context)) { return }

        var canReach = isNetworkReachable()
        if (!canReach) {
            print("No network connection - skip sync request")
        }

        // A missing session token is reported as code 1001, which handleCloudCallError treats like
        // an invalid session: it logs out, flags the session and broadcasts once.
        var currentUser = ParseUser.getCurrentUser()
        if (currentUser?.sessionToken == null) {
            handleCloudCallError(ParseException(1001, "Cloud Sync session token missing"))
            return
        }

        var db = RealmDatabase(context)
        var cloudSyncUserId = db.cloudSyncAccountUserId()
        db.close()
        var authUser = authenticatedUser()
        // The account stored locally must belong to the logged-in Parse user. A mismatch is
        // reported with code 0, which counts as a non-session error, and no sync starts.
        if (cloudSyncUserId != authUser!!.userId()) {
            handleCloudCallError(ParseException(0, "Invalid user id"))
            return
        }

        // Under the lock, a busy or offline state only ORs the new request into the dirty flags.
        // For example, localIsDirty false with push true becomes true, and once set it stays true
        // until a run starts.
        synchronized(this) {
            if (syncRunning || !canReach) {
                localIsDirty = if (localIsDirty) true else push
                cloudIsDirty = if (cloudIsDirty) true else pull
                return
            }

            // The flags are cleared when a run starts because this run covers them. Requests
            // arriving during the run set them again.
            syncRunning = true
            localIsDirty = false
            cloudIsDirty = false
        }

        GlobalScope.launch(Dispatchers.Main) {
            // syncInBackgroundThread blocks, so it runs on IO. syncRunning is cleared and the
            // dirty flags are read under the same lock, so no request falls between the end of one
            // run and the next.
            var hasDirtyState = withContext(Dispatchers.IO) {
                syncInBackgroundThread(push, pull, null)
                synchronized(this@ParseCloudService) {
                    syncRunning = false
                    return@withContext localIsDirty || cloudIsDirty
                }
            }
            // A follow-up run takes the flags recorded during this one and goes through all the
            // checks above again.
            if (hasDirtyState) {
                requestSync(localIsDirty, cloudIsDirty)
            }
        }
    }


    /**
     * A blocking sync that uses synchronous SDK calls, so it has to run off the main thread. The
     * push side runs before the pull side, so local changes reach the server before the server's
     * state is merged back.
     */
    fun syncInBackgroundThread(push: Boolean, pull: Boolean, onFinish: (()->Unit)?) {
        Log.d("call sync, push: " + push + ", pull: " + pull)

        // Each push step runs only if the previous one returned true, and the local sync date is
        // set only when all four succeed. Pending cloud ids are resolved first because the delete
        // and update steps skip objects still carrying the CLOUD_ID_POTENTIALLY_ON_SERVER marker.
        if (push) {
            if (fixCloudIdsPotentiallyOnServer()) {
                if (pushDeletedObjectsInCloud()) {
                    if (pushCreateObjectsInCloud()) {
                        if(pushUpdateObjectsInCloud()) {
                            Preferences.get(context).setLastSyncLocalDate(Date())
                        }
                    }
                }
            }
        }

        // Pulls changes since the stored lastSync (and reportsLastSync when present) and merges
        // them into the local database.
        if (pull) {
            val db = RealmDatabase(context)
            val funcParam = LinkedHashMap<String, Any>()
            var lastSyncDate = db.lastSynced()
            var reportsLastSync = db.reportsLastSynced()
            var isFirstSync = false;
            // On a first sync no lastSync parameter is sent, and isFirstSync is passed to each
            // merge method below.
            if (lastSyncDate == null) {
                isFirstSync = true
            }
            else {
                // a set reset date moves the last sync date back, so everything changed since that day is pulled again
                var resetSyncUpdateDate = Preferences.get(context).getResetSyncUpdateDate();
                // A value of 0 means no reset date is pending. Otherwise the int is turned into a
                // CalendarDay.
                if (resetSyncUpdateDate != 0) {
                    // The timestamp format has milliseconds and a literal Z and is parsed in UTC,
                    // which is how lastSynced is read and written here.
                    var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    format.setTimeZone(TimeZone.getTimeZone("UTC"))

                    var lastSyncDateWithFrac = format.parse(lastSyncDate)
                    var resetCalDay = CalendarDay(Preferences.get(context).getResetSyncUpdateDate())
                    var resetDate = resetCalDay.toDate()
                    // The date only ever moves back: if the stored last sync is already before the
                    // reset day, it is left unchanged.
                    if (lastSyncDateWithFrac != null &&
                        lastSyncDateWithFrac.after(resetDate)) {
                        lastSyncDate = format.format(resetDate)
                        db.updateLastSynced(lastSyncDate)
                    }
                    // The reset date is cleared after one use whether or not it moved the sync
                    // date.
                    Preferences.get(context).setResetSyncUpdateDate(0)
                }
                funcParam.put("lastSync", lastSyncDate)
                if (reportsLastSync != null) {
                    funcParam.put("reportsLastSync", reportsLastSync)
                }
            }

            // The database is closed before the network call so no Realm instance stays open
            // during the request.
            db.close()

            try {
                // callCloudFunction rethrows ParseException, and the catch at the end logs it. The
                // reply is a map of object lists per class plus a new lastSync value.
                var result = callCloudFunction("sync", funcParam)

                val resultMap = result as? Map<String, Any>
                var lastSyncDate = resultMap?.get("lastSync") as? String
                val objectsUpdated = resultMap?.get("templates") as? ArrayList<Any>
                val objectsUpdatedEntries = resultMap?.get("events") as? ArrayList<Any>
                val objectsUpdatedTemplateRotations = resultMap?.get("templateRotations") as? ArrayList<Any>
                val objectsUpdatedReports = resultMap?.get("reports") as? ArrayList<Any>

                // A missing list counts as no changes for that class. hasDataChanges is recomputed
                // below once the reply has been checked.
                var hasDataChanges = true
                if (resultMap == null) {
                    Log.e("invalid response: " + result)
                }
                else if (lastSyncDate != null) {
                    val rdb = RealmDatabase(context)
                    // All four merges happen inside one batch, which is closed with source cloud
                    // and the hasDataChanges flag after the sync dates are saved.
                    rdb.startBatchProcessing()
                    if (objectsUpdated != null) {
                        Log.d("templates update : " + objectsUpdated.size)
                        var jsonObjects = mutableListOf<TemplateParse>()
                        for (object_ in objectsUpdated) {
                            // Each list element is read as a ParseObject and wrapped in its
                            // class-specific type before being handed to the database in one call
                            // per class.
                            val parseObject = object_ as ParseObject
                            jsonObjects.add(TemplateParse(parseObject))
                        }
                        if (jsonObjects.size > 0) {
                            rdb.createUpdateOrDeleteTemplatesFromCloud(jsonObjects, isFirstSync)
                        }
                    }
                    if (objectsUpdatedTemplateRotations != null) {
                        Log.d("templateRotations update : " + objectsUpdatedTemplateRotations.size)
                        var jsonObjects = mutableListOf<TemplateRotationParse>()
                        for (object_ in objectsUpdatedTemplateRotations) {
                            val parseObject = object_ as ParseObject
                            jsonObjects.add(TemplateRotationParse(parseObject))
                        }
                        if (jsonObjects.size > 0) {
                            rdb.createUpdateOrDeleteTemplateRotationsFromCloud(jsonObjects, isFirstSync)
                        }
                    }
                    if (objectsUpdatedEntries != null) {
                        Log.d("events update : " + objectsUpdatedEntries.size)
                        var jsonObjects = mutableListOf<CalendarEntryParse>()
                        for (object_ in objectsUpdatedEntries) {
                            val parseObject = object_ as ParseObject
                            jsonObjects.add(CalendarEntryParse(parseObject))
                        }
                        if (jsonObjects.size > 0) {
                            rdb.createUpdateOrDeleteEventsFromCloud(jsonObjects, isFirstSync)
                        }
                    }
                    if (objectsUpdatedReports != null) {
                        Log.d("reports update : " + objectsUpdatedReports.size)
                        var jsonObjects = mutableListOf<ReportParse>()
                        for (object_ in objectsUpdatedReports) {
                            val parseObject = object_ as ParseObject
                            jsonObjects.add(ReportParse(parseObject))
                        }
                        if (jsonObjects.size > 0) {
                            rdb.createUpdateOrDeleteReportsFromCloud(jsonObjects, isFirstSync)
                        }
                    }

                    // report data changes only if the response contained any objects
                    hasDataChanges = objectsUpdated != null ||
                                    objectsUpdatedReports != null ||
                                    objectsUpdatedEntries != null ||
                                    objectsUpdatedTemplateRotations != null

                    // Both sync dates take the server's lastSync value, so the next pull asks only
                    // for changes after this reply.
                    rdb.updateLastSynced(lastSyncDate)
                    rdb.updateReportsLastSynced(lastSyncDate)
                    Preferences.get(context).setLastSyncLocalDate(Date())
                    rdb.stopBatchProcessing(DatabaseChangeSource.cloud, hasDataChanges)
                    rdb.close()
                }
                else {
                    // Without lastSync nothing is merged and the stored dates stay as they were,
                    // so the next pull asks for the same range again.
                    Log.e("missing 'lastSync' in sync response")
                }
            }
            catch (error: ParseException) {
                Log.e("server sync call failed", error)
            }
        }
    }

    /**
     * A synchronous wrapper that is the single path for cloud functions used by sync and account
     * deletion. Success resets session and error state through handleCloudCallError(null), and
     * failures are recorded there and then rethrown for the caller.
     */
    @Throws(ParseException::class)
    fun callCloudFunction(function: String, parameters: Map<String, Any>): Any? {
        try {
            val result: Any = ParseCloud.callFunction(function, parameters)
            handleCloudCallError(null)
            return result
        } catch (e: ParseException) {
            handleCloudCallError(e)
            throw e
        }
    }

    /**
     * Pushes changed objects that already have a real cloudId through the "save" cloud function
     * and marks them as in sync afterwards. It returns true when there was nothing to push.
     */
    @Throws(ClassNotFoundException::class)
    fun pushUpdateObjectsInCloud(): Boolean {
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        var db = RealmDatabase(context)
        var objectsNeedPush = db.findCloudObjectsForUpdate()
        var pfObjects = mutableListOf<ParseObject>()

        // Maps each uuid to the localLastModified value read for this push, so the database gets
        // the modification stamp each object had when the push was built.
        var objectsPushed = mutableMapOf<String, Double>()
        for (object_ in objectsNeedPush) {
            var cloudId = object_.cloudId()
            // ignore objects marked with CLOUD_ID_POTENTIALLY_ON_SERVER for now. (see fixCloudIdsPotentiallyOnServer)
            if (cloudId != Constants.CLOUD_ID_POTENTIALLY_ON_SERVER) {
                // pointer to the existing cloud object
                var pfObject = ParseObject.createWithoutData(object_.cloudClassName(), object_.cloudId())
                // The ParseObject created above is only a pointer carrying the cloud class name
                // and existing cloudId, so parseObjectsParam adds an "id" entry for the server.
                objectsPushed[object_.uuid()] = object_.localLastModified()
                fillParseObject(pfObject, object_)
                pfObjects.add(pfObject)
            }
        }
        db.close()

        //check if we have any new changes
        if (pfObjects.size == 0) {
            return true
        }

        var didSave = true
        // The parameter is built before the revert below so it captures the filled values.
        // includeNilProperties is true, so fields removed by valueOrRemove are sent as JSON null.
        val param = parseObjectsParam(pfObjects, true)
        var pushedObjects = mutableMapOf<String, String>()
        try {
            // The uuid and class are read before revert because revert drops the unsaved values
            // put by fillParseObject.
            for (pfObject in pfObjects) {
                val uuid = pfObject.getString(ParseConst.UUID)!!
                val className = pfObject.className!!
                pushedObjects[uuid] = className;
                pfObject.revert()
            }

            // The objects are sent in one "save" cloud function call as a JSON string, not saved
            // through the SDK.
            callCloudFunction("save", param);

            // mark the pushed objects as in sync in the local db
            val rdb = RealmDatabase(context)
            pushedObjects.forEach{ (uuid, className) ->
                rdb.updateCloudInSyncAfterCloudPush(className, uuid, objectsPushed)
            }
            rdb.close()

        } catch (e: ParseException) {
            Log.e("Error in during Parse request 'saveAll'", e)
            // OBJECT_NOT_FOUND makes the local database reset all cloud ids. didSave becomes
            // false, so the rest of this run's push chain stops.
            if (e.code == ParseException.OBJECT_NOT_FOUND) {
                val rdb = RealmDatabase(context)
                rdb.resetAllCloudIds()
                rdb.close()
            }
            didSave = false
        }

        return didSave
    }

    /**
     * Dispatches on the concrete type. An object matching none of the four types leaves the
     * ParseObject unfilled.
     */
    fun fillParseObject(parseObject: ParseObject, cloudObject: CloudObject) {
        when (cloudObject) {
            is Template -> {
                fillParseTemplate(parseObject, cloudObject)
            }
            is Event -> {
                fillParseEvent(parseObject, cloudObject)
            }
            is TemplateRotation -> {
                fillParseTemplateRotation(parseObject, cloudObject)
            }
            is Report -> {
                fillParseReport(parseObject, cloudObject)
            }
        }
    }

    fun fillParseReport(parseObject: ParseObject, report: Report) {
        parseObject.put(ParseConst.UUID, report.uuid())
        parseObject.put(ParseConst.TITLE, report.title())
        parseObject.put(ParseConst.CONFIG, report.config())
        parseObject.put(ParseConst.DELETED, report.deleted())
        parseObject.put(ParseConst.SORT_ORDER, report.sortOrder())
        parseObject.put(ParseConst.TYPE, report.type())
        parseObject.put(ParseConst.CONFIG, report.config())
        // skipTemplates is stored as a JSON string array, for example ["a","b"].
        parseObject.put(ParseConst.SKIP_TEMPLATES, Json.encodeToString(ListSerializer(serializer<String>()), report.skipTemplates()))
        parseObject.put(ParseConst.AUTO_CREATED, report.autoCreated())
    }

    fun fillParseTemplateRotation(parseObject: ParseObject, rotation: TemplateRotation) {
        parseObject.put(ParseConst.UUID, rotation.uuid())
        parseObject.put(ParseConst.DELETED, rotation.deleted())
        parseObject.put(ParseConst.TITLE, rotation.title())
        parseObject.put(ParseConst.SORT_ORDER, rotation.sortOrder())
        parseObject.put(ParseConst.DAYS, rotation.days())

        var jsonTemplateDays = mutableListOf<JsonRotationDay>()
        for (tr in rotation.templateDays()) {
            jsonTemplateDays.add(JsonRotationDay(tr.day(),tr.templateIds()))
        }
        // Template days are serialized into one JSON string of JsonRotationDay entries rather than
        // a Parse array.
        parseObject.put(ParseConst.TEMPLATE_DAYS, Json.encodeToString(ListSerializer(serializer<JsonRotationDay>()), jsonTemplateDays))
    }

    fun fillParseTemplate(parseObject: ParseObject, template: Template) {
        parseObject.put(ParseConst.UUID, template.uuid())
        parseObject.put(ParseConst.DELETED, template.deleted())
        parseObject.put(ParseConst.ARCHIVED, template.archived())
        parseObject.put(ParseConst.SORT_ORDER, template.sortOrder())
        parseObject.put(ParseConst.START, template.startTime())
        parseObject.put(ParseConst.END, template.endTime())
        parseObject.put(ParseConst.ABBR, template.abbreviation())
        parseObject.put(ParseConst.TITLE, template.title())
        parseObject.put(ParseConst.COLOR, template.color())
        parseObject.put(ParseConst.ALL_DAY, template.allDay())
        ParseUtil.valueOrRemove(parseObject, ParseConst.LOCATION, template.location()?.toParseJson())
        ParseUtil.valueOrRemove(parseObject, ParseConst.ALERT, template.alert())

        // Breaks are sent as one JSON string, and an empty break list becomes "[]".
        var jsonBreaks = mutableListOf<JsonBreak>()
        for (b in template.breaks()) {
            jsonBreaks.add(JsonBreak(b.uuid(),b.startTime(), b.duration(), b.isWorkTime()))
        }
        parseObject.put(ParseConst.BREAKS, Json.encodeToString(ListSerializer(serializer<JsonBreak>()), jsonBreaks))
    }

    fun fillParseEvent(parseObject: ParseObject, entry: Event) {
        parseObject.put(ParseConst.UUID, entry.uuid())
        parseObject.put(ParseConst.DELETED, entry.deleted())
        parseObject.put(ParseConst.DATE, entry.date())
        parseObject.put(ParseConst.TEMPLATE, entry.templateId())
        parseObject.put(ParseConst.START, entry.startTime())
        parseObject.put(ParseConst.END, entry.endTime())
        ParseUtil.valueOrRemove(parseObject, ParseConst.NOTE, entry.note())
        ParseUtil.valueOrRemove(parseObject, ParseConst.RECURRENCE_RULE, entry.recurrenceRule())
        ParseUtil.valueOrRemove(parseObject, ParseConst.ALERT, entry.alert())
        parseObject.put(ParseConst.ALL_DAY, entry.allDay())
        // The event type's raw value is stored so the server can tell entry kinds apart.
        parseObject.put(ParseConst.TYPE, entry.eventType().value)
        ParseUtil.valueOrRemove(parseObject, ParseConst.LOCATION, entry.location()?.toParseJson())

        // Title and end date are written only for the event type. For other types these keys are
        // left untouched on the object.
        if (entry.eventType() == EventType.event) {
            parseObject.put(ParseConst.TITLE, entry.title())
            parseObject.put(ParseConst.END_DATE, entry.endDay().toDateInt())
        }

        var jsonBreaks = mutableListOf<JsonBreak>()
        for (b in entry.breaks()) {
            jsonBreaks.add(JsonBreak(b.uuid(),b.startTime(), b.duration(), b.isWorkTime()))
        }
        parseObject.put(ParseConst.BREAKS, Json.encodeToString(ListSerializer(serializer<JsonBreak>()), jsonBreaks))
    }

    /**
     * Creates objects that have no cloudId yet through the "save" cloud function and stores the
     * cloudIds the server returns.
     */
    @Throws(ClassNotFoundException::class)
    fun pushCreateObjectsInCloud(): Boolean {
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        var db = RealmDatabase(context)
        // A null cloudId selects the objects that have never been created in the cloud, across all
        // cloud object classes.
        var objectsNeedPush = db.findCloudObjectsWithCloudId(null, Constants.ALL_CLOUD_OBJECTS)
        var newParseObjects = mutableListOf<ParseObject>()
        var objectsPushed = mutableMapOf<String, Double>()
        for (object_ in objectsNeedPush) {
            val pfObject = ParseObject(object_.cloudClassName())
            fillParseObject(pfObject, object_)
            objectsPushed[object_.uuid()] = object_.localLastModified()
            newParseObjects.add(pfObject)
        }

        var objectsDeletedDuringPush = mutableListOf<String>()
        for (newParseObject in newParseObjects) {
            val uuid = newParseObject.getString(ParseConst.UUID)!!
            val className = newParseObject.className!!
            // Marking each object CLOUD_ID_POTENTIALLY_ON_SERVER before sending means that if the
            // reply is lost, fixCloudIdsPotentiallyOnServer later looks the object up by uuid.
            // That keeps it out of a second create.
            val didUpdate = db.updateCloudId(className, uuid, Constants.CLOUD_ID_POTENTIALLY_ON_SERVER)
            if (!didUpdate) {
                // object has been deleted during request
                objectsDeletedDuringPush.add(uuid)
                Log.d("ParseCloudService - uuidDeletedDuringUpdate : " + uuid)
            }
        }
        db.close()

        //check if we have any new changes
        if (newParseObjects.size == 0) {
            return true
        }

        var didSave = true
        // includeNilProperties is false, so new objects leave out null fields instead of sending
        // them.
        val param = parseObjectsParam(newParseObjects, false)
        try {
            val result = callCloudFunction("save", param)
            // The reply is expected to be a list of maps with uuid, className and cloudId for each
            // created object.
            val savedObjects: ArrayList<Any> = result as ArrayList<Any>;

            // store the new cloud ids and mark the objects as in sync in the local db
            val rdb = RealmDatabase(context)
            savedObjects.forEach { obj ->
                val parseObject = obj as Map<String, Any>
                val uuid = parseObject["uuid"] as String
                val className =  parseObject["className"] as String
                val cloudId = parseObject["cloudId"] as String
                rdb.updateCloudId(className, uuid, cloudId)
                rdb.updateCloudInSyncAfterCloudPush(className, uuid, objectsPushed)
            }
            rdb.close()
        } catch (e: ParseException) {
            Log.e("Error in during Parse request 'saveAll'", e)
            // On failure the objects keep the marker set above and are resolved by
            // fixCloudIdsPotentiallyOnServer on a later run.
            didSave = false
        }

        return didSave
    }

    /**
     * Turns ParseObjects into the single "objects" entry holding a JSON array string. For example,
     * with note = JSONObject.NULL, includeNilProperties true sends "note":null and false leaves
     * the key out. ACL is always dropped, className is always added, and "id" appears only for
     * objects with an objectId.
     */
    fun parseObjectsParam(pfObjects: List<ParseObject>, includeNilProperties: Boolean) : Map<String, Any> {
        var param = mutableMapOf<String, Any>()
        var parseObjectDicts = mutableListOf<Map<String, Any?>>()
        pfObjects.forEach { pfObject ->
            var mutObject = mutableMapOf<String, Any?>()
            pfObject.keySet().forEach { key ->
                if (key != "ACL") {
                    val value = pfObject.get(key)
                    if ((value != JSONObject.NULL) || includeNilProperties) {
                        if (value == JSONObject.NULL) {
                            // A placeholder string stands in for null because Gson leaves out null
                            // map values by default. The replace below turns it back into JSON
                            // null.
                            mutObject[key] = "##SUPERSHIFT_NULL##"
                        } else {
                            mutObject[key] = value
                        }
                    }
                }
            }
            mutObject["className"] = pfObject.className
            if (pfObject.objectId != null) {
                mutObject["id"] = pfObject.objectId
            }
            parseObjectDicts.add(mutObject.toMap())
        }

        val gson = Gson()
        var jsonStr = gson.toJson(parseObjectDicts.toList());
        // replace the null placeholder with a JSON null
        jsonStr = jsonStr.replace("\"" + "##SUPERSHIFT_NULL##" + "\"", "null")

        param["objects"] = jsonStr
        return param
    }

    /**
     * Sends deletions of objects with a real cloudId in one "delete" call and then updates the
     * local database. If that call fails, each object is fetched to see whether it is already
     * gone.
     */
    @Throws(ClassNotFoundException::class)
    fun pushDeletedObjectsInCloud(): Boolean {
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        val db = RealmDatabase(context)
        val objectsNeedPush = db.findCloudObjectsForDelete()

        var objectDicts = mutableListOf<Map<String, String>>()
        for (object_ in objectsNeedPush) {
            if (object_.cloudId() == Constants.CLOUD_ID_POTENTIALLY_ON_SERVER) {
                // ignore CLOUD_ID_POTENTIALLY_ON_SERVER for now -> resolved by fixCloudIdsPotentiallyOnServer
                print("CLOUD_ID_POTENTIALLY_ON_SERVER ignore delete request for now ")
            } else {
                var dict = mutableMapOf<String, String>()
                dict["className"] = object_.cloudClassName()
                dict["uuid"] = object_.uuid()
                dict["cloudId"] = object_.cloudId()

                objectDicts.add(dict)
            }
        }
        db.close()

        //check if we have any new changes
        if (objectDicts.size == 0) {
            return true
        }

        var didSave = true
        val param = mutableMapOf<String, String>()
        val gson = Gson()
        // The payload is a JSON array of {className, uuid, cloudId} maps under "objects".
        var jsonStr = gson.toJson(objectDicts);
        param["objects"] = jsonStr

        var didDelete = true
        try {
            callCloudFunction("delete", param)

            //cleanup local sync db, do it in on batch , but we need Objects to delete
            val rdb = RealmDatabase(context)
            var localObjectsToRemove = mutableListOf<CloudObject>()
            // The local objects are collected by cloudId and class first, so the database can
            // process all of them in one call.
            objectDicts.forEach { obj ->
                val className =  obj["className"] as String
                val cloudId = obj["cloudId"] as String
                val objects = rdb.findCloudObjectsWithCloudId(cloudId, listOf(className))
                localObjectsToRemove.addAll(objects)
            }
            rdb.updateLocalObjectsAfterCloudDelition(localObjectsToRemove)
            rdb.close()

        } catch (e: ParseException) {
            Log.e("server sync call failed", e)
            didDelete = false
        }

        // fetch objects that could not be deleted
        if (!didDelete) {
            // OBJECT_NOT_FOUND on fetch means the object is already gone on the server, so only
            // the local reference is cleaned up. Any other fetch error makes the method return
            // false.
            for (objectDict in objectDicts) {
                val className =  objectDict["className"] as String
                val cloudId = objectDict["cloudId"] as String

                var objectToRemove = ParseObject.createWithoutData(className, cloudId)
                try {
                    objectToRemove.fetch()
                } catch (e: ParseException) {
                    if (e.code == ParseException.OBJECT_NOT_FOUND) {
                        val logMessage = "Parse Object '$className' with cloudId: $cloudId not found on server. Removing reference from local database"
                        print(logMessage)
                        val rdb = RealmDatabase(context)
                        val objects = rdb.findCloudObjectsWithCloudId(cloudId, listOf(className))
                        if (objects.size > 0) {
                            rdb.updateLocalObjectsAfterCloudDelition(objects)
                        }
                        else {
                            Log.e("ERROR - objectToRemove not found. This should not happen!")
                        }
                        rdb.close()
                    } else {
                        Log.e("Error in during Parse request 'fetch' for delete:", e)
                        didSave = false
                    }
                }
            }
        }

        // The result is false only when a fetch fails with another error. A failed delete call
        // whose objects all still exist on the server returns true.
        return didSave
    }

    /**
     * Resolves objects left with CLOUD_ID_POTENTIALLY_ON_SERVER by querying each class for their
     * uuids. A match gets the server objectId, and no match sets the cloudId to null so
     * pushCreateObjectsInCloud creates it.
     */
    @Throws(ClassNotFoundException::class)
    fun fixCloudIdsPotentiallyOnServer(): Boolean {
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        val db = RealmDatabase(context)
        val objectsNeedPush = db.findCloudObjectsWithCloudId(Constants.CLOUD_ID_POTENTIALLY_ON_SERVER, Constants.ALL_CLOUD_OBJECTS)
        // Groups the uuids per cloud class so only one query per class is needed.
        var uuidsDictionary = mutableMapOf<String, MutableList<String>>()
        for (object_ in objectsNeedPush) {
            var uuids = uuidsDictionary[object_.cloudClassName()] ?: mutableListOf<String>()
            uuids!!.add(object_.uuid())
            uuidsDictionary.put(object_.cloudClassName(), uuids!!)
        }
        db.close()

        //check if we have any new changes
        var didSave = objectsNeedPush.size == 0
        // The result starts true only when nothing is pending. Each successful class query sets it
        // true, and any failed query makes the final result false through queryFailed.
        var queryFailed = false
        for ((className, uuids) in uuidsDictionary) {
            val query = ParseQuery.getQuery<ParseObject>(className)
            query.whereContainedIn("uuid", uuids)
            // Results are capped at QUERY_LIMIT_MAX and sorted by updatedAt ascending.
            query.limit = ParseConst.QUERY_LIMIT_MAX
            query.addAscendingOrder(ParseConst.UPDATED_AT)

            try {
                val parseObjects = query.find()
                val rdb = RealmDatabase(context)
                for (parseObject in parseObjects) {
                    val uuid = parseObject.getString(ParseConst.UUID)!!
                    val objectId = parseObject.objectId
                    // For example, pending uuids [a, b] with only a found give a its objectId,
                    // while b is set to null below and marked for push.
                    rdb.updateCloudId(className, uuid, objectId)
                    uuids.remove(uuid)
                    Log.d("found " + className + " with cloud id " + objectId + " for uuid " + uuid + " on server")
                }
                for (missingUuid in uuids) {
                    rdb.updateCloudId(className, missingUuid, null)
                    Log.d("found no " + className + " for uuid " + missingUuid + " on server: marked for push")
                }

                rdb.close()
                didSave = true
            }
            catch (e: ParseException) {
                Log.e("Error in during Parse request for 'fixCloudIdsPotentiallyOnServer'", e)
                queryFailed = true
            }
        }
        return didSave && !queryFailed
    }

    /**
     * The central error hook for cloud calls. It tracks an invalid session, logs out, records
     * lastErrorMessage and sends the session-invalid broadcast at most once per run of failures.
     * null means the call succeeded.
     */
    fun handleCloudCallError(error: ParseException?) {
        var showAlert = false
        var errorCode = -1
        if (error != null) {
            errorCode = error.code
            val errorMessage = error.message
            // 1001: session token missing
            if (errorMessage != null && errorMessage.contains("error=1001")) {
                // A message containing "error=1001" is treated as code 1001 whatever code the
                // exception carries.
                errorCode = 1001
            }
        }

        // Any other outcome, success included, clears the invalid-session flag, so the next
        // session failure broadcasts again.
        if (!(errorCode == ParseException.INVALID_SESSION_TOKEN || errorCode == 1001)) {
            sessionIsInvalid = false
        }
        else if (errorCode == ParseException.INVALID_SESSION_TOKEN || errorCode == 1001) {
            // This branch handles an invalid or missing session token.
            var currentUser  = ParseUser.getCurrentUser()

            // make sure that we always log out if the session is invalid
            if (currentUser?.sessionToken != null) {
                ParseUser.logOutInBackground()
            }

            // only send the broadcast if the session is invalid for the first time, to prevent that broadcast events
            // are send continuously
            showAlert = !sessionIsInvalid
            // The flag is set after showAlert has read its old value, so only the first failure in
            // a row broadcasts.
            sessionIsInvalid = true;
        }

        if (error != null) {
            // Appending "" turns a null localizedMessage into the text "null" rather than storing
            // null.
            lastErrorMessage = error.localizedMessage + ""
        } else {
            lastErrorMessage = null
        }

        if (showAlert) {
            // The broadcast carries only the CLOUD_SESSION_INVALID action, with no extras.
            var intent = Intent(Constants.CLOUD_SESSION_INVALID);
            context.sendBroadcast(intent);
        }
    }

    //## Live Query

    fun isNetworkReachable(): Boolean {
        // Counts a network that is still connecting as reachable. Account calls and requestSync
        // use this check before going online.
        val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnectedOrConnecting == true
    }

    /**
     * Reconnects the live query socket on each call but subscribes only while subscription is
     * null. Nothing happens without a session token.
     */
    fun connectLiveQuery() {
        val currentUser = ParseUser.getCurrentUser()
        if (currentUser?.sessionToken == null) {
            return
        }
        print("Connect / Reconnect live query")
        // The reconnect happens before the subscription check, so an existing subscription is
        // reused over the new socket.
        this@ParseCloudService.liveQueryClient?.reconnect()
        if (this@ParseCloudService.subscription == null) {
            val installationId = ParseInstallation.getCurrentInstallation().installationId

            Log.d("Subscribed to live query")
            // listen only to sync events of other installations
            val query = ParseQuery.getQuery<ParseObject>("LiveSync")
                .whereNotEqualTo("iid", installationId)
            this@ParseCloudService.liveQuery = query

            this@ParseCloudService.subscription = this@ParseCloudService.liveQueryClient?.subscribe(query)

            this@ParseCloudService.subscription?.handleEvent(
                SubscriptionHandling.Event.CREATE,
                SubscriptionHandling.HandleEventCallback<ParseObject> { query, `object` ->
                    Log.d("live query tiggered")
                    // The live query callback does not run on the main thread, so the pull-only
                    // sync request is moved to Main.
                    GlobalScope.launch(Dispatchers.Main) {
                        requestSync(false,  true)
                    }
                })
            // Clearing the field after unsubscribe lets the next connectLiveQuery subscribe again.
            this@ParseCloudService.subscription?.handleUnsubscribe(SubscriptionHandling.HandleUnsubscribeCallback<ParseObject> { query ->
                this@ParseCloudService.subscription = null
            })
        }
    }

    /**
     * Registers one default-network callback, only when cloud sync is enabled. It drives
     * disconnecting, full syncs and reconnecting as the network comes and goes.
     */
    fun registerLiveQuery() {
        if (isCloudSyncEnabled(context) == false) {
            return
        }
        val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A callback left from an earlier registration is removed before the new one is kept in
        // networkCallback. updateCloudSyncAccount unregisters before registering again.
        this.networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        this.networkCallback = object : ConnectivityManager.NetworkCallback() {

            override fun onAvailable(network: Network) {
                Log.d("Network reachable")
                // The live query is disconnected before the sync and reconnect so the socket
                // starts fresh on the new network.
                this@ParseCloudService.disconnectLiveQuery()
                // A network change triggers a full push-and-pull sync through requestSync.
                GlobalScope.launch(Dispatchers.Main) {
                    requestSync(true, true)
                }
                this@ParseCloudService.connectLiveQuery()
            }

            // Losing the network only disconnects the live query. Syncs requested while offline
            // are recorded as dirty flags by requestSync.
            override fun onLost(network: Network) {
                Log.d("Network unreachable")
                this@ParseCloudService.disconnectLiveQuery()
            }
        }
        // Android calls onAvailable right after registration when a default network exists, so
        // registering while online starts a sync and a live query connect at once.
        connectivityManager.registerDefaultNetworkCallback(this.networkCallback!!)
    }

    /**
     * Runs when sync is enabled or a subscription still exists. The subscription field itself is
     * cleared only by the unsubscribe callback in connectLiveQuery.
     */
    fun disconnectLiveQuery() {
        if (isCloudSyncEnabled(context) || this@ParseCloudService.subscription != null) {
            Log.d("Disconnect live query")

            if (this@ParseCloudService.liveQuery != null) {
                this@ParseCloudService.liveQueryClient?.unsubscribe(this@ParseCloudService.liveQuery!!)
                this@ParseCloudService.liveQuery = null
            }
            // The client disconnects even when no liveQuery was stored.
            this@ParseCloudService.liveQueryClient?.disconnect()
        }
    }

    /**
     * Undoes registerLiveQuery: the network callback is removed and the live query disconnected.
     */
    fun unregisterLiveQuery() {
        if (networkCallback != null) {
            try {
                val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // Android throws IllegalArgumentException for a callback that is not registered.
                // It is logged, and the field is still cleared below.
                connectivityManager.unregisterNetworkCallback(this@ParseCloudService.networkCallback!!)
            } catch (e: IllegalArgumentException) {
                Log.e(e)
            }
            networkCallback = null
        }
        this.disconnectLiveQuery()
    }

    /**
     * Runs the "deleteAccount" cloud function synchronously on the calling thread and reports null
     * on success or the error message on failure. Errors also pass through handleCloudCallError.
     */
    fun deleteAccount(onFinish: (String?) -> Unit) {
        val params = emptyMap<String, Any>()
        try {
            callCloudFunction("deleteAccount", params);
            onFinish(null)
        } catch (e: ParseException) {
            Log.e("Error in during Parse request 'saveAll'", e)
            var errorMessage = e.localizedMessage
            Log.e("server deleteAccount call failed", e)
            onFinish(errorMessage)
        }
    }
}
