package app.zentalin.cloud.ui

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.zentalin.BuildConfig
import app.zentalin.R
import app.zentalin.backend.Backend
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The stand-in server (stubs/backend) on a free loopback port for a STAGE build, set as the developer settings'
 * server before the app starts anew (LauncherActivity); accounts log in and out on the More tab's account screens,
 * with the device's network up (Robolectric never reports it), so the app syncs and opens its web socket.
 */
internal class ServerSession {
    private val app = RuntimeEnvironment.getApplication()
    val server: Backend

    init {
        check(BuildConfig.STAGE) { "the server tests need a STAGE build: mvn -B test -DSTAGE=true" }
        server = Backend().start(0)
        appModuleInstance.devSettingsModule.devSettingsPreferences.customBackendUrl = server.url
        initAppModule(app, force = true)
        Screens.noAnimations()
        Robolectric.buildActivity(LauncherActivity::class.java, Intent(app, LauncherActivity::class.java)).setup()
        val network = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }

    fun createAccount(email: String, firstName: String, lastName: String) =
        runBlocking { appModuleInstance.userModule.userService.createAccount(email, "secret-1", firstName, lastName) }

    /** Logs in on the account screen, which stays open, and waits for the login's web socket; returns the screen. */
    fun logIn(email: String): UserProfileActivity {
        val network = app.getSystemService(ConnectivityManager::class.java)
        val callbacks = shadowOf(network).networkCallbacks.size
        val screen = Robolectric.buildActivity(UserProfileActivity::class.java, Intent(app, UserProfileActivity::class.java)).setup().get()
        Screens.idle(500)
        Screens.tap(app.getString(R.string.login_with_email))
        Screens.tap(app.getString(R.string.sign_in))
        Screens.type(email, "secret-1")
        Screens.tap(app.getString(R.string.sign_in))
        waitFor(app.getString(R.string.cloud_sync_has_been_activated))
        Screens.tap(app.getString(R.string.Ok))
        // the app opens its socket when the network it listens for is reported
        Screens.waitUntil(20) { shadowOf(network).networkCallbacks.size > callbacks }
        shadowOf(network).networkCallbacks.forEach { it.onAvailable(network.activeNetwork!!) }
        val tokens = appModuleInstance.userModule.tokenManager
        Screens.waitUntil(20) { synchronized(server) { tokens.deviceId in server.store.sockets.devices(tokens.userId!!) } }
        return screen
    }

    /** Signs out on [screen], removing the local data. */
    fun logOut(screen: UserProfileActivity) {
        Screens.tap(app.getString(R.string.sign_out))
        Screens.tap(app.getString(R.string.remove_local_data))
        Screens.waitUntil(20) { screen.isFinishing }
    }

    fun waitFor(text: String) = Screens.waitUntil(20) { text in Screens.texts() }
}

/** Another login's request to this server (GET without [json]), signed with the tokens of [login] if given. */
internal fun Backend.call(path: String, json: String?, login: JsonElement? = null): JsonElement {
    val request = Request.Builder().url("$url/api/$path")
    json?.let { request.post(it.toRequestBody("application/json".toMediaType())) }
    login?.asJsonObject?.let {
        request.header("Authorization", "Bearer ${it["accessToken"].asString}")
            .header("X-User-Id", it["userId"].asString).header("X-Device-Id", it["deviceId"].asString)
    }
    return OkHttpClient().newCall(request.build()).execute().use { JsonParser.parseString(it.body!!.string()) }
}
