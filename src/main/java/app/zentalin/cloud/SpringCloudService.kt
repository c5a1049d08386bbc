/*
 * Coordinates two-way cloud sync between the local Realm database and the server, along with
 * account calls that wrap NetworkService requests. requestSync records pending push and pull
 * flags. When sync is enabled and the network is validated, it launches requestSyncInBackground on
 * an IO coroutine scope. That loop runs token exchange, syncPush, syncPull and updateDevice, then
 * writes the overall sync status. The AtomicBoolean fields are shared state: syncRunning keeps one
 * loop running at a time, and the dirty flags carry requests that arrive mid-run into another
 * pass. Each database step opens a fresh RealmDatabase and closes it when the step ends, so no
 * Realm instance is held across a network call.
 */
package app.zentalin.cloud

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.zentalin.Constants
import app.zentalin.zentalinLocale
import app.zentalin.zentalinVersionCode
import app.zentalin.db.DatabaseChangeSource
import app.zentalin.db.Event
import app.zentalin.db.EventJson
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Report
import app.zentalin.db.ReportJson
import app.zentalin.db.Template
import app.zentalin.db.TemplateJson
import app.zentalin.db.TemplateRotation
import app.zentalin.db.TemplateRotationJson
import app.zentalin.rest.AuthenticationFailedException
import app.zentalin.rest.CreateAccountRequest
import app.zentalin.rest.CrudRequest
import app.zentalin.rest.ForgotPasswordRequest
import app.zentalin.rest.LoginRequest
import app.zentalin.rest.LoginResponse
import app.zentalin.rest.NetworkException
import app.zentalin.rest.NetworkService
import app.zentalin.rest.ResendVerificationEmailRequest
import app.zentalin.rest.SyncRequest
import app.zentalin.rest.TokenManager
import app.zentalin.rest.UpdateDeviceRequest
import app.zentalin.rest.UpdateNameRequest
import app.zentalin.rest.UpdatePasswordRequest
import app.zentalin.rest.UpdateUsernameRequest
import app.zentalin.rest.UserNotVerifiedException
import app.zentalin.rest.UsernameExistsException
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.SingletonHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class SpringCloudService private constructor(private val context: Context) {

    /**
     * The constructor is private, so callers obtain the shared instance through this companion,
     * which builds it from a Context via ::SpringCloudService.
     */
    companion object : SingletonHolder<SpringCloudService, Context>(::SpringCloudService)

    /**
     * Held true while a requestSyncInBackground loop runs. The compareAndSet at entry makes a
     * second concurrent call return at once instead of running a parallel sync.
     */
    private val syncRunning = AtomicBoolean(false)
    /**
     * Pending push marker. requestSync sets it even when the network is down, each loop pass
     * consumes it with getAndSet, and the loop checks it after a pass to decide whether to run
     * again.
     */
    private val localIsDirty = AtomicBoolean(false)
    /**
     * Pending pull marker, handled the same way as localIsDirty but for the pull side.
     */
    private val cloudIsDirty = AtomicBoolean(false)
    /**
     * SupervisorJob keeps one failing sync coroutine from cancelling the scope, so later
     * requestSync calls can still launch; Dispatchers.IO suits the blocking Realm and network
     * work.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // ------------------------------------------------------------------------
    // MARK: Sync control

    fun requestSync(push: Boolean, pull: Boolean) {
        /**
         * Without a stored sync info record nothing is flagged, so requests made before sync is
         * set up are dropped rather than queued.
         */
        if (!isCloudSyncEnabled()) {
            return
        }

        /**
         * compareAndSet(false, push) only ever raises the flag, and a false argument never clears
         * a request already pending. Example: a pending push stays true when requestSync(false,
         * true) arrives.
         */
        localIsDirty.compareAndSet(false, push)
        cloudIsDirty.compareAndSet(false, pull)

        /**
         * The flags are set before this check, so a request made offline is still carried into the
         * next sync that does run.
         */
        if (!isNetworkReachable()) {
            print("No network connection - skip sync request")
            return
        }

        coroutineScope.launch {
            requestSyncInBackground(push, pull)
        }
    }

    suspend fun requestSyncInBackground(pushRequest: Boolean, pullRequest: Boolean) {
        // Returns immediately when another loop holds syncRunning; that loop sees the dirty flags
        // set by requestSync and makes another pass.
        if (!syncRunning.compareAndSet(false, true)) {
            return
        }

        try {
            do {
                // getAndSet consumes the flags, so requests arriving during this pass set them
                // again and make the do-while repeat.
                val isLocalDirty = localIsDirty.getAndSet(false)
                val isCloudDirty = cloudIsDirty.getAndSet(false)

                // The caller's pushRequest and pullRequest apply to every pass, not just the
                // first. Example: requestSyncInBackground(true, false) pushes on each repeat even
                // if only a pull was flagged meanwhile.
                val push = pushRequest || isLocalDirty
                val pull = pullRequest || isCloudDirty

                Log.d("Starting sync: push ${push}, pull ${pull}")
                val start = System.currentTimeMillis()

                // A failed token exchange is only logged; the pass continues and leaves error
                // reporting to the later calls.
                if (ParseUserService.get(context).shouldDoTokenExchange()) {
                    try {
                        ParseUserService.get(context).exchangeToken()
                    } catch (e: Exception) {
                        Log.e("ParseTokenExchange Error:", e)
                    }
                }

                var error = false

                // Push runs before pull, so local changes are sent before the server's changes are
                // applied locally.
                if (push) {
                    val success = syncPush()
                    if (!success) {
                        error = true
                    }
                }

                if (pull) {
                    val success = syncPull()
                    if (!success) {
                        error = true
                    }
                    Thread.sleep(500)
                }

                // Device info is sent only when push and pull both succeeded or were skipped; any
                // earlier failure leaves error true and skips this call.
                if (!error) {
                    val success = updateDevice()
                    if (!success) {
                        error = true
                    }
                }

                // The status written reflects only this pass, so a later clean pass overwrites an
                // earlier error.
                val realmDatabase = RealmDatabase(context)
                if (error) {
                    realmDatabase.updateSyncStatus(SyncStatus.error)
                } else {
                    realmDatabase.updateSyncStatus(SyncStatus.active)
                }
                realmDatabase.close()

                Log.d("Sync complete in ${(System.currentTimeMillis() - start)} ms")
            } while (localIsDirty.get() || cloudIsDirty.get())
        } finally {
            // Released in finally so that an exception from any step cannot leave syncRunning
            // stuck true and block every later sync.
            syncRunning.set(false)
        }
        // A request can set a flag after the while check but before syncRunning is cleared, and
        // its launched call would already have returned early. This check starts one more run,
        // with no forced push or pull.
        if (localIsDirty.get() || cloudIsDirty.get()) {
            requestSyncInBackground(false, false)
        }
    }

    /**
     * Returns true when sync info is absent or nothing changed, and false only after a
     * NetworkException.
     */
    private suspend fun updateDevice(): Boolean {
        val realmDatabase = RealmDatabase(context)
        val rSyncInfo = realmDatabase.syncInfo
        val rDevice = rSyncInfo?.device
        val rCurrentPushToken = rDevice?.pushToken
        val rCurrentAppVersion = rDevice?.appVersion
        val rCurrentLocale = rDevice?.locale
        realmDatabase.close()

        if (rSyncInfo == null) {
            return true
        }

        val appVersion = zentalinVersionCode(context)
        val locale = zentalinLocale(Locale.getDefault())
        val pushToken = Preferences.get(context).pushToken

        // Example: a stored appVersion of 41 and a current one of 42, with equal token and locale,
        // still give localeChanged true, so the request is sent.
        val versionChanged = (rCurrentAppVersion != appVersion)
        // a version change also counts as a locale change
        val localeChanged = (rCurrentLocale != locale) || versionChanged

        if (rCurrentPushToken == pushToken && !localeChanged) {
            return true
        }

        try {
            NetworkService.getInstance(context).updateDevice(
                UpdateDeviceRequest(
                    appVersion = appVersion,
                    locale = locale,
                    pushToken = pushToken,
                )
            )

            // save to Realm on success
            val realmDatabase = RealmDatabase(context)
            // Local device values are written only after the server call returns without throwing,
            // so a failed request keeps the old values and the next pass retries.
            realmDatabase.updateDevice(
                pushToken = pushToken,
                locale = locale,
                appVersion = appVersion,
                oldPushToken = null,
            )
            realmDatabase.close()

            return true
        } catch (error: NetworkException) {
            Log.e("Error during Server request 'updateDevice'", error)
            handleCloudCallError(error)
        }
        return false
    }

    /**
     * Gathers local creates, updates and deletes for the four record types into one CrudRequest,
     * sends it and applies the response. The same uuids map goes to every findForCrudRequest and
     * later to every updateAfterCloudCreateOrUpdate, linking the query phase to the response
     * phase.
     */
    private suspend fun syncPush(): Boolean {
        val realmDatabase = RealmDatabase(context)

        val uuids = mutableMapOf<String, Any>()

        var events = realmDatabase.findForCrudRequest(
            Event::class.java, uuids, ::EventJson)
        var templates = realmDatabase.findForCrudRequest(
            Template::class.java, uuids, ::TemplateJson)
        var templateRotations = realmDatabase.findForCrudRequest(
            TemplateRotation::class.java, uuids, ::TemplateRotationJson)
        var reports = realmDatabase.findForCrudRequest(
            Report::class.java, uuids, ::ReportJson)

        Log.d("event creates: ${events?.create?.size}")

        // must be added to Realm before any server request
        events?.create?.let {
            // This runs before the crud call, so the mark persists even if that call throws.
            realmDatabase.updateAsPotentiallyCloudOnServer(Event::class.java, it.map { it.uuid })
        }
        templates?.create?.let {
            realmDatabase.updateAsPotentiallyCloudOnServer(Template::class.java, it.map { it.uuid })
        }
        templateRotations?.create?.let {
            realmDatabase.updateAsPotentiallyCloudOnServer(TemplateRotation::class.java, it.map { it.uuid })
        }
        reports?.create?.let {
            realmDatabase.updateAsPotentiallyCloudOnServer(Report::class.java, it.map { it.uuid })
        }

        realmDatabase.close()

        // transform empty to null
        if (events?.hasChanges() == false) {
            // A part that exists but has no changes is dropped so the request omits it; a part
            // that is already null stays null.
            events = null
        }
        if (templates?.hasChanges() == false) {
            templates = null
        }
        if (templateRotations?.hasChanges() == false) {
            templateRotations = null
        }
        if (reports?.hasChanges() == false) {
            reports = null
        }

        val crudRequest = CrudRequest(
            events = events,
            templates = templates,
            templateRotations = templateRotations,
            reports = reports,
        )

        // Nothing to send counts as success, so the caller keeps error false and can still reach
        // updateDevice.
        if (!crudRequest.hasChanges()) {
            Log.d("crudRequest has no changes - skipping")
            return true
        }

        try {
            val crudResponse = NetworkService.getInstance(context).crud(crudRequest)

            val realmDatabase = RealmDatabase(context)
            // A null list in the response is treated as empty, so the update step still runs for
            // that type.
            realmDatabase.updateAfterCloudCreateOrUpdate(Event::class.java, crudResponse.events ?: emptyList(), uuids)
            realmDatabase.updateAfterCloudCreateOrUpdate(Template::class.java, crudResponse.templates ?: emptyList(), uuids)
            realmDatabase.updateAfterCloudCreateOrUpdate(TemplateRotation::class.java, crudResponse.templateRotations ?: emptyList(), uuids)
            realmDatabase.updateAfterCloudCreateOrUpdate(Report::class.java, crudResponse.reports ?: emptyList(), uuids)

            // Deletes use the request's own delete lists, not the response, so records are cleared
            // locally only for what was sent.
            realmDatabase.updateAfterCloudDelete(events?.delete, Event::class.java)
            realmDatabase.updateAfterCloudDelete(templates?.delete, Template::class.java)
            realmDatabase.updateAfterCloudDelete(templateRotations?.delete, TemplateRotation::class.java)
            realmDatabase.updateAfterCloudDelete(reports?.delete, Report::class.java)

            realmDatabase.close()

            return true
        } catch (error: NetworkException) {
            Log.e("Error during Server request 'crud'", error)
            handleCloudCallError(error)
        }
        return false
    }

    /**
     * Requests everything changed since the stored lastSynced timestamp and writes the result into
     * Realm inside one batch. A null timestamp marks the first sync; it is sent as null and sets
     * markAsDeletedOnCloud for createFromCloud.
     */
    private suspend fun syncPull(): Boolean {
        val realmDatabase = RealmDatabase(context)
        val lastSynced = realmDatabase.lastSynced()
        val firstSync = (lastSynced == null)
        realmDatabase.close()

        val lastSyncTimestamp = lastSynced

        try {
            val syncResponse = NetworkService.getInstance(context).sync(SyncRequest(lastSync = lastSyncTimestamp))

            // save newest to Realm
            val realmDatabase = RealmDatabase(context)
            // Writes between here and stopBatchProcessing are grouped, and stopBatchProcessing
            // receives DatabaseChangeSource.cloud plus whether any records arrived.
            realmDatabase.startBatchProcessing() // batch all relevant realm writes

            val newLastSyncTimestamp = syncResponse.lastSync
            val events = syncResponse.events
            val templates = syncResponse.templates
            val templateRotations = syncResponse.templateRotations
            val reports = syncResponse.reports

            realmDatabase.createFromCloud(
                events = events,
                templates = templates,
                templateRotations = templateRotations,
                reports = reports,
                markAsDeletedOnCloud = firstSync,
            )
            // Example: a response with two events and all other lists null or empty gives
            // hasChanges true.
            val hasChanges = !templates.isNullOrEmpty() || !reports.isNullOrEmpty() || !events.isNullOrEmpty() || !templateRotations.isNullOrEmpty()

            // The server-supplied timestamp is stored, so the next pull asks from the server's
            // clock, while lastSyncLocalDate records the device's own time of this success.
            realmDatabase.updateLastSynced(newLastSyncTimestamp)

            Preferences.get(context).lastSyncLocalDate = Date()

            realmDatabase.stopBatchProcessing(DatabaseChangeSource.cloud, hasChanges)
            realmDatabase.close()

            return true
        } catch (error: NetworkException) {
            Log.e("Server sync call failed.", error)
            handleCloudCallError(error)
        }
        return false
    }

    // ------------------------------------------------------------------------
    // MARK: Error Handling

    private fun handleCloudCallError(
        error: NetworkException
    ) {
        // Only authentication failures are broadcast; other network errors are left to the
        // callers' logging and false results.
        if (error is AuthenticationFailedException) {
            context.sendBroadcast(Intent(Constants.CLOUD_AUTHENTICATION_FAILED))
        }
    }

    // ------------------------------------------------------------------------
    // MARK: Network service

    fun isCloudSyncEnabled(): Boolean {
        // Sync counts as enabled exactly when a sync info record exists, and requestSync,
        // updateDevice and getSyncStatus all depend on that record.
        val realmDatabase = RealmDatabase(context)
        val enabled = realmDatabase.syncInfo != null
        realmDatabase.close()
        return enabled
    }

    /**
     * A network counts as reachable only with both INTERNET and VALIDATED, so one the system has
     * not confirmed as reaching the internet is rejected. A missing active network or missing
     * capabilities also returns false.
     */
    private fun isNetworkReachable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false

        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    suspend fun forgotPassword(username: String?) {
        val request = ForgotPasswordRequest(
            username = username,
        )
        NetworkService.getInstance(context).forgotPassword(request)
    }

    suspend fun updateName(firstName: String?, lastName: String?) {
        val request = UpdateNameRequest(
            firstName = firstName,
            lastName = lastName,
        )
        NetworkService.getInstance(context).updateName(request)
    }

    suspend fun updateUsername(password: String?, newUsername: String?) {
        val request = UpdateUsernameRequest(
            newUsername = newUsername,
            password = password,
        )
        NetworkService.getInstance(context).updateUsername(request)
    }

    @Throws(UsernameExistsException::class)
    suspend fun createAccount(username: String?, password: String?, firstName: String?, lastName: String?) {
        // Locale is taken from the device default here, whereas login receives it as a parameter.
        val locale = zentalinLocale(Locale.getDefault())
        val request = CreateAccountRequest(
            username = username,
            password = password,
            firstName = firstName,
            lastName = lastName,
            locale = locale,
        )
        NetworkService.getInstance(context).createAccount(request)
    }

    @Throws(UserNotVerifiedException::class)
    suspend fun login(username: String?, password: String?, locale: String?, versionCode: String?, deviceName: String?, pushToken: String?): LoginResponse {
        // os is fixed to android, and the other fields pass through unchanged, nulls included.
        val request = LoginRequest(
            username = username,
            password = password,
            deviceName = deviceName,
            os = "android",
            locale = locale,
            appVersion = versionCode,
            pushToken = pushToken,
        )
        return NetworkService.getInstance(context).login(request)
    }

    /**
     * Refreshes the stored user fields from the server, writing country as null. A
     * NetworkException is logged and handled here, not rethrown.
     */
    suspend fun updateUser() {
        try {
            val response = NetworkService.getInstance(context).getUser()
            val realmDatabase = RealmDatabase(context)

            realmDatabase.updateSyncInfoUser(
                username = response.username,
                firstName = response.firstName,
                lastName = response.lastName,
                country = null,
                hasPro = response.hasPro,
            )
            realmDatabase.close()
        } catch (e: NetworkException) {
            Log.d("Update user failed: $e")
            handleCloudCallError(e)
        }
    }

    suspend fun logout() {
        NetworkService.getInstance(context).logout()
    }

    /**
     * Creates the sync info record that turns cloud sync on. Ids, names and country come from the
     * login response, username comes from the caller, and a null pushToken is stored as an empty
     * string.
     */
    fun createSyncInfo(response: LoginResponse, username: String, locale: String, appVersion: String, pushToken: String?, hasPro: Boolean) {
        val realmDatabase = RealmDatabase(context)
        realmDatabase.createSyncInfo(
            deviceId = response.deviceId,
            pushToken = pushToken ?: "",
            locale = locale,
            appVersion = appVersion,
            userId = response.userId,
            firstName = response.firstName,
            lastName = response.lastName,
            username = username,
            country = response.country,
            hasPro = response.hasPro,
        )
        realmDatabase.close()
    }

    /**
     * Rewrites the user fields, the sync status and the device values as three separate steps on
     * one database instance.
     */
    fun updateSyncInfo(firstName: String, lastName: String, deviceId: String, pushToken: String?, locale: String, appVersion: String, username: String, hasPro: Boolean, syncStatus: SyncStatus) {
        val realmDatabase = RealmDatabase(context)
        realmDatabase.updateSyncInfoUser(
            username = username,
            firstName = firstName,
            lastName = lastName,
            country = null,
            hasPro = hasPro,
        )
        realmDatabase.updateSyncStatus(syncStatus)
        realmDatabase.updateDevice(
            locale = locale,
            appVersion = appVersion,
            pushToken = pushToken,
            oldPushToken = deviceId,
        )
        realmDatabase.close()
    }

    /**
     * Returns not_active when no sync info exists or its status is blank. Otherwise the stored
     * string must match a SyncStatus name, since valueOf throws IllegalArgumentException on
     * anything else.
     */
    fun getSyncStatus(): SyncStatus {
        val realmDatabase = RealmDatabase(context)
        val status = SyncStatus.not_active
        val syncStatusString = realmDatabase.syncInfo?.syncStatus
        realmDatabase.close()
        val syncStatus = if (syncStatusString.isNullOrBlank()) status else SyncStatus.valueOf(syncStatusString)
        return syncStatus
    }

    suspend fun resendVerificationEmail(username: String?) {
        val request = ResendVerificationEmailRequest(
            username = username,
        )
        NetworkService.getInstance(context).resendVerificationEmail(request)
    }

    suspend fun updatePassword(currentPassword: String?, newPassword: String?) {
        val request = UpdatePasswordRequest(
            currentPassword = currentPassword,
            newPassword = newPassword,
        )
        // The server returns fresh tokens after a password change, and they are saved so later
        // calls authenticate with them.
        val response = NetworkService.getInstance(context).updatePassword(request)
        val tokenManager = TokenManager(context)
        tokenManager.saveTokens(response.accessToken, response.refreshToken, response.accessExpiresIn)
    }

    /**
     * Wipes local data and clears tokens, but unlike deleteCloudSyncData it does not call
     * deleteSyncInfo itself.
     */
    fun deleteLocalData() {
        val realmDatabase = RealmDatabase(context)
        realmDatabase.deleteLocalData()
        realmDatabase.close()

        val tokenManager = TokenManager(context)
        tokenManager.clearTokens()
    }

    /**
     * Removes sync-specific data and the sync info record, which makes isCloudSyncEnabled return
     * false, then clears the tokens.
     */
    fun deleteCloudSyncData() {
        val realmDatabase = RealmDatabase(context)
        realmDatabase.removeCloudSyncData()
        realmDatabase.deleteSyncInfo()
        realmDatabase.close()

        val tokenManager = TokenManager(context)
        tokenManager.clearTokens()
    }

    /**
     * Order matters: the live connection is closed first, and local data is deleted only if the
     * server call returns without throwing, so an exception leaves local data intact.
     */
    suspend fun deleteAccount() {
        SpringWebSocketClient.get(context).disconnectLiveQuery()
        NetworkService.getInstance(context).deleteAccount()
        deleteLocalData()
    }

    fun getUserId(): String? {
        val realmDatabase = RealmDatabase(context)
        // Null when sync info or its user is missing.
        val userId = realmDatabase.syncInfo?.user?.userId
        realmDatabase.close()
        return userId
    }

    /**
     * Returns true only when both local and cloud data exist. With no local data it returns false
     * without a network call, and the cloud check uses the token and ids from the login response.
     */
    suspend fun checkLocalAndCloudData(response: LoginResponse): Boolean {
        val realmDatabase = RealmDatabase(context)
        val hasLocalData = realmDatabase.hasLocalData()
        realmDatabase.close()

        if (!hasLocalData) return false

        val hasCloudDataResponse = NetworkService.getInstance(context).hasCloudData(
            response.accessToken,
            response.deviceId,
            response.userId,
        )

        return hasLocalData && hasCloudDataResponse.hasCloudData
    }

    fun deleteLocalReportsData() {
        val realmDatabase = RealmDatabase(context)
        val hasLocalData = realmDatabase.hasLocalData()
        if (!hasLocalData) {
            realmDatabase.deleteLocaleReportsData()
        }
        realmDatabase.close()
    }


}
