package app.zentalin.cloud.ui

import android.content.Intent
import android.net.ConnectivityManager
import androidx.lifecycle.ProcessLifecycleOwner
import app.zentalin.BuildConfig
import app.zentalin.R
import app.zentalin.backend.Backend
import app.zentalin.common.utils.Constants
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * More tab → cloud account against the stand-in server (stubs/backend), started here on a free loopback port. A STAGE
 * build (mvn -B test -DSTAGE=true) takes the server from the developer settings when the app starts.
 */
@RunWith(RobolectricTestRunner::class)
class AccountServerTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val user get() = appModuleInstance.userModule
    private var backend: Backend? = null

    private fun serve(accessExpiresIn: Long = 3_600_000): Backend {
        check(BuildConfig.STAGE) { "the server tests need a STAGE build: mvn -B test -DSTAGE=true" }
        return Backend(accessExpiresIn).start(0).also {
            backend = it
            // the developer settings' server, then the app starts anew: it reads the server once per process
            appModuleInstance.devSettingsModule.devSettingsPreferences.customBackendUrl = it.url
            initAppModule(app, force = true)
        }
    }

    @Before
    fun setUp() {
        Screens.noAnimations()
    }

    /** The app's socket stops retrying too, so no later test hears it. */
    @After
    fun stopServer() {
        appModuleInstance.cloudSyncModule.webSocketDelegator.disconnectLiveQuery()
        backend?.shutdown()
    }

    @Test
    fun createAnAccountLogInChangeTheNameAndLogOut() {
        val server = serve()
        val screen = openAccountScreen()
        Screens.tap(app.getString(R.string.create_account))
        Screens.type("Ann", "Lee", "ann@mail.example", "secret-1")
        Screens.tap(app.getString(R.string.create_account))
        // on to the login, filled in, with the note that a confirmation mail went out
        waitFor(app.getString(R.string.forgot_password))
        assertTrue(Screens.texts().toString(), app.getString(R.string.confirmation_mail_message) in Screens.texts())
        Screens.tap(app.getString(R.string.Ok))

        Screens.type("ann@mail.example", "secret-2")
        Screens.tap(app.getString(R.string.sign_in))
        waitFor("Wrong email address or password")
        assertTrue(app.getString(R.string.oops) in Screens.texts())
        Screens.tap(app.getString(R.string.Ok))
        Screens.type("ann@mail.example", "secret-1")
        Screens.tap(app.getString(R.string.sign_in))
        waitFor(app.getString(R.string.cloud_sync_has_been_activated))
        Screens.tap(app.getString(R.string.Ok))
        Screens.waitUntil { "Ann Lee" in Screens.texts() && "ann@mail.example" in Screens.texts() }
        assertTrue(Screens.texts().toString(), "Ann Lee" in Screens.texts() && "ann@mail.example" in Screens.texts())

        Screens.tap(app.getString(R.string.user_profile_name))
        Screens.type("Anna", "Berg")
        Screens.tap(app.getString(R.string.Done))
        waitFor(app.getString(R.string.change_name_messagebox_text))
        Screens.tap(app.getString(R.string.Ok))
        Screens.idle(500)
        waitFor("Anna Berg")
        assertEquals("Anna", server.store.accounts.values.single().firstName)

        Screens.tap(app.getString(R.string.sign_out))
        Screens.tap(app.getString(R.string.remove_local_data))
        Screens.waitUntil(20) { screen.isFinishing }
        assertNull(runBlocking { user.userRepository.getUser() })
        assertNull(user.tokenManager.accessToken)
        assertTrue(server.store.devices.isEmpty())
    }

    @Test
    fun anEmailWithAnAccountIsRefusedAtSignUp() {
        val server = serve()
        runBlocking { user.userService.createAccount("ann@mail.example", "secret-1", "Ann", "Lee") }
        openAccountScreen()
        Screens.tap(app.getString(R.string.create_account))
        Screens.type("Ann", "Berg", "Ann@Mail.example", "secret-2")
        Screens.tap(app.getString(R.string.create_account))
        waitFor(app.getString(R.string.sing_up_already_registered).replace("%s", "\nAnn@Mail.example\n"))
        assertEquals("Lee", server.store.accounts.values.single().lastName)
    }

    /**
     * The login's socket subscribes with its token; an expired access token is refreshed before the next call; a
     * password changed at another login ends this one: its token gets 401, so does the refresh, and the app asks
     * for a new login.
     */
    @Test
    fun aLoginsTokensHoldUntilRefreshedOrEndedElsewhere() {
        val server = serve(accessExpiresIn = 4_000)
        runBlocking { user.userService.createAccount("ann@mail.example", "secret-1", "Ann", "Lee") }
        openAccountScreen()
        Screens.tap(app.getString(R.string.sign_in))
        Screens.type("ann@mail.example", "secret-1")
        Screens.tap(app.getString(R.string.sign_in))
        waitFor(app.getString(R.string.sign_out))
        val tokens = user.tokenManager
        val userId = tokens.userId!!

        // the device's network comes up: the app opens its socket and subscribes
        val network = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).networkCallbacks.forEach { it.onAvailable(network.activeNetwork!!) }
        Screens.waitUntil(20) { tokens.deviceId in server.store.sockets.devices(userId) }

        val expired = tokens.accessToken
        Screens.waitUntil(20) { tokens.isAccessTokenExpired() }
        runBlocking { user.userService.updateName("Anna", "Lee") }
        assertNotEquals(expired, tokens.accessToken)
        assertEquals("Anna", server.store.accounts[userId]!!.firstName)

        val elsewhere = server.call("login", """{"username":"ann@mail.example","password":"secret-1","deviceType":"android"}""")
        server.call("updatePassword", """{"currentPassword":"secret-1","newPassword":"secret-3"}""", elsewhere)
        assertTrue(runBlocking { runCatching { user.userService.updateName("Ann", "Lee") } }.isFailure)
        assertNull(tokens.accessToken)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == Constants.CLOUD_AUTHENTICATION_FAILED })
        assertEquals("Anna", server.store.accounts[userId]!!.firstName)
    }

    /** The app goes to the background while its socket is still connecting: that socket closes and never subscribes. */
    @Test
    fun aSocketStillConnectingWhenTheAppStopsClosesUnsubscribed() {
        val server = serve()
        val network = signIn()

        // the network comes up and the app opens its socket; the server answers it only once the app has stopped
        synchronized(server) {
            shadowOf(network).networkCallbacks.forEach { it.onAvailable(network.activeNetwork!!) }
            Screens.waitUntil(20) { logged("WebSocket connection initiated") == 1 }
            appModuleInstance.cloudSyncModule.websocketLifecycleObserver.onStop(ProcessLifecycleOwner.get())
            Screens.waitUntil(20) { logged("WebSocket disconnected") == 2 }
        }
        Screens.waitUntil(20) { logged("Connection closed") == 1 }
        assertFalse(subscribed(server))
    }

    /** The server closes the login's socket normally, as in a restart: the app opens a new one and subscribes again. */
    @Test
    fun aSocketTheServerClosesIsOpenedAgain() {
        val server = serve()
        val network = signIn()
        shadowOf(network).networkCallbacks.forEach { it.onAvailable(network.activeNetwork!!) }
        Screens.waitUntil(20) { subscribed(server) }

        val tokens = user.tokenManager
        synchronized(server) { server.store.sockets.close(tokens.userId!!, tokens.deviceId!!) }
        Screens.waitUntil(20) { subscribed(server) }
    }

    /**
     * The network changes while the socket is open: the app opens a new socket, and the old one, still closing, breaks
     * after the new one has subscribed. The new one stays the app's: it closes when the app stops.
     */
    @Test
    fun anOldSocketBreakingLeavesTheNewOneHeld() {
        val server = serve()
        val network = signIn()
        val settings = appModuleInstance.devSettingsModule.devSettingsPreferences

        // the first socket goes through a relay (the old network), the second one straight to the server
        val relay = Relay(server.url.substringAfterLast(':').toInt())
        settings.customBackendUrl = relay.url
        shadowOf(network).networkCallbacks.forEach { it.onAvailable(network.activeNetwork!!) }
        Screens.waitUntil(20) { subscribed(server) }
        relay.held = true
        settings.customBackendUrl = server.url
        shadowOf(network).networkCallbacks.forEach { it.onAvailable(network.activeNetwork!!) }
        Screens.waitUntil(20) { logged("WebSocket received text: {\"op\":\"subscribed\"}") == 2 }
        relay.cut()
        Screens.waitUntil(20) { logged("WebSocket onFailure") == 1 }

        appModuleInstance.cloudSyncModule.websocketLifecycleObserver.onStop(ProcessLifecycleOwner.get())
        Screens.waitUntil(20) { !subscribed(server) }
    }

    /** Ann's account, signed in on the account screen, once the app listens for the network; returns the network. */
    private fun signIn(): ConnectivityManager {
        runBlocking { user.userService.createAccount("ann@mail.example", "secret-1", "Ann", "Lee") }
        val network = app.getSystemService(ConnectivityManager::class.java)
        val callbacks = shadowOf(network).networkCallbacks.size
        openAccountScreen()
        Screens.tap(app.getString(R.string.sign_in))
        Screens.type("ann@mail.example", "secret-1")
        Screens.tap(app.getString(R.string.sign_in))
        waitFor(app.getString(R.string.sign_out))
        Screens.waitUntil(20) { shadowOf(network).networkCallbacks.size > callbacks }
        return network
    }

    /** Whether the server holds the signed-in device's subscribed socket. */
    private fun subscribed(server: Backend) =
        synchronized(server) { user.tokenManager.let { it.deviceId in server.store.sockets.devices(it.userId!!) } }

    private fun logged(text: String) = ShadowLog.getLogsForTag("superd").count { it.msg.startsWith(text) }

    /** More tab → cloud account, logged out: "Login with email". */
    private fun openAccountScreen(): UserProfileActivity {
        val screen = Robolectric.buildActivity(UserProfileActivity::class.java, Intent(app, UserProfileActivity::class.java)).setup().get()
        Screens.idle(500)
        Screens.tap(app.getString(R.string.login_with_email))
        return screen
    }

    private fun waitFor(text: String) = Screens.waitUntil(20) { Screens.idle(100); text in Screens.texts() }
}

/** A loopback relay to [port]: it passes bytes both ways until [held], then none; [cut] breaks its connections. */
private class Relay(port: Int) {
    private val listener = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val sockets = CopyOnWriteArrayList<Socket>()
    val url = "http://127.0.0.1:${listener.localPort}"
    @Volatile var held = false

    init {
        thread(isDaemon = true) {
            runCatching {
                while (true) {
                    val client = listener.accept()
                    val server = Socket(InetAddress.getLoopbackAddress(), port)
                    sockets += listOf(client, server)
                    pass(client, server)
                    pass(server, client)
                }
            }
        }
    }

    private fun pass(from: Socket, to: Socket) = thread(isDaemon = true) {
        runCatching {
            val buffer = ByteArray(8192)
            while (true) {
                val read = from.getInputStream().read(buffer)
                if (read < 0 || held) break
                to.getOutputStream().write(buffer, 0, read)
            }
        }
    }

    fun cut() {
        sockets.forEach { it.close() }
        listener.close()
    }
}
