package app.zentalin.cloud.ui

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.zentalin.BuildConfig
import app.zentalin.R
import app.zentalin.backend.Backend
import app.zentalin.common.utils.Constants
import app.zentalin.export.TestDevice
import app.zentalin.host.Screens
import app.zentalin.main.di.appModuleInstance
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.util.ReflectionHelpers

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
            TestDevice.freshApp()
        }
    }

    @Before
    fun setUp() {
        Screens.noAnimations()
    }

    @After
    fun stopServer() {
        backend?.shutdown()
    }

    @Test
    fun createAnAccountLogInChangeTheNameAndLogOut() {
        val server = serve()
        val screen = openAccountScreen()
        assertTrue(tap(app.getString(R.string.create_account)))
        type("Ann", "Lee", "ann@mail.example", "secret-1")
        assertTrue(tap(app.getString(R.string.create_account)))
        // on to the login, filled in, with the note that a confirmation mail went out
        waitFor(app.getString(R.string.forgot_password))
        assertTrue(shown().toString(), app.getString(R.string.confirmation_mail_message) in shown())
        assertTrue(tap(app.getString(R.string.Ok)))

        type("ann@mail.example", "secret-2")
        assertTrue(tap(app.getString(R.string.sign_in)))
        waitFor("Wrong email address or password")
        assertTrue(app.getString(R.string.oops) in shown())
        assertTrue(tap(app.getString(R.string.Ok)))
        type("ann@mail.example", "secret-1")
        assertTrue(tap(app.getString(R.string.sign_in)))
        waitFor(app.getString(R.string.cloud_sync_has_been_activated))
        assertTrue(tap(app.getString(R.string.Ok)))
        assertTrue(shown().toString(), "Ann Lee" in shown() && "ann@mail.example" in shown())

        assertTrue(tap(app.getString(R.string.user_profile_name)))
        type("Anna", "Berg")
        assertTrue(tap(app.getString(R.string.Done)))
        waitFor(app.getString(R.string.change_name_messagebox_text))
        assertTrue(tap(app.getString(R.string.Ok)))
        Screens.idle(500)
        waitFor("Anna Berg")
        assertEquals("Anna", server.store.accounts.values.single().firstName)

        assertTrue(tap(app.getString(R.string.sign_out)))
        assertTrue(tap(app.getString(R.string.remove_local_data)))
        waitUntil { screen.isFinishing }
        assertNull(runBlocking { user.userRepository.getUser() })
        assertNull(user.tokenManager.accessToken)
        assertTrue(server.store.devices.isEmpty())
    }

    @Test
    fun anEmailWithAnAccountIsRefusedAtSignUp() {
        val server = serve()
        runBlocking { user.userService.createAccount("ann@mail.example", "secret-1", "Ann", "Lee") }
        openAccountScreen()
        assertTrue(tap(app.getString(R.string.create_account)))
        type("Ann", "Berg", "Ann@Mail.example", "secret-2")
        assertTrue(tap(app.getString(R.string.create_account)))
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
        assertTrue(tap(app.getString(R.string.sign_in)))
        type("ann@mail.example", "secret-1")
        assertTrue(tap(app.getString(R.string.sign_in)))
        waitFor(app.getString(R.string.sign_out))
        val tokens = user.tokenManager
        val userId = tokens.userId!!

        // the device's network comes up: the app opens its socket and subscribes
        val network = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).networkCallbacks.forEach { it.onAvailable(network.activeNetwork!!) }
        waitUntil { tokens.deviceId in server.store.sockets.devices(userId) }

        val expired = tokens.accessToken
        waitUntil { tokens.isAccessTokenExpired() }
        runBlocking { user.userService.updateName("Anna", "Lee") }
        assertNotEquals(expired, tokens.accessToken)
        assertEquals("Anna", server.store.accounts[userId]!!.firstName)

        val elsewhere = call(server, "login", """{"username":"ann@mail.example","password":"secret-1","deviceType":"android"}""")
        call(server, "updatePassword", """{"currentPassword":"secret-1","newPassword":"secret-3"}""", elsewhere)
        assertTrue(runBlocking { runCatching { user.userService.updateName("Ann", "Lee") } }.isFailure)
        assertNull(tokens.accessToken)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == Constants.CLOUD_AUTHENTICATION_FAILED })
        assertEquals("Anna", server.store.accounts[userId]!!.firstName)
    }

    /** Another login's request to the server, signed with [login]'s tokens if given. */
    private fun call(server: Backend, path: String, json: String, login: JsonObject? = null): JsonObject {
        val request = Request.Builder().url("${server.url}/api/$path").post(json.toRequestBody("application/json".toMediaType()))
        login?.let {
            request.header("Authorization", "Bearer ${it["accessToken"].asString}")
                .header("X-User-Id", it["userId"].asString).header("X-Device-Id", it["deviceId"].asString)
        }
        return OkHttpClient().newCall(request.build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /** More tab → cloud account, logged out: "Login with email". */
    private fun openAccountScreen(): UserProfileActivity {
        val screen = Robolectric.buildActivity(UserProfileActivity::class.java, Intent(app, UserProfileActivity::class.java)).setup().get()
        Screens.idle(500)
        assertTrue(tap(app.getString(R.string.login_with_email)))
        return screen
    }

    private fun windows(): List<View> = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").toList()

    /** The texts of every window: the screen and the dialogs over it. */
    private fun shown() = windows().flatMap { Screens.texts(it) }

    /** Taps [text] in the topmost window that shows it. */
    private fun tap(text: String) = windows().reversed().any { Screens.tap(it, text) }.also { Screens.idle(500) }

    /** Lets time pass on the main looper (and the app's threads run) until [done] holds. */
    private fun waitUntil(done: () -> Boolean) = TestDevice.waitUntil(20) { Screens.idle(100); done() }

    private fun waitFor(text: String) = waitUntil { text in shown() }

    /** Types [texts] into the text fields shown, in their order on screen. */
    private fun type(vararg texts: String) {
        val fields = mutableListOf<SemanticsNode>()
        fun collect(n: SemanticsNode) {
            if (n.config.getOrNull(SemanticsActions.SetText) != null) fields += n
            n.children.forEach(::collect)
        }
        windows().flatMap { Screens.composeRoots(it) }.forEach { collect(it.semanticsOwner.rootSemanticsNode) }
        assertEquals(texts.size, fields.size)
        fields.zip(texts).forEach { (field, text) -> field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text)) }
        Screens.idle()
        // the next frame's layout, as the device's draw pass would run it
        windows().flatMap { Screens.composeRoots(it) }.forEach { it.measureAndLayoutForTest() }
    }
}
