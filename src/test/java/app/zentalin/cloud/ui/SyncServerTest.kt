package app.zentalin.cloud.ui

import android.net.ConnectivityManager
import android.net.Network
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.ui.storeShift
import app.zentalin.main.di.appModuleInstance
import app.zentalin.host.Screens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** Cloud sync against the stand-in server (STAGE build): what one install pushes, a fresh install gets back. */
@RunWith(RobolectricTestRunner::class)
class SyncServerTest {

    private lateinit var session: ServerSession

    @Before
    fun startServer() {
        session = ServerSession()
    }

    /** The app's socket stops retrying too, so no later test hears it. */
    @After
    fun stopServer() {
        appModuleInstance.cloudSyncModule.webSocketDelegator.disconnectLiveQuery()
        session.server.shutdown()
    }

    @Test
    fun aShiftIsPushedAndComesBackToAFreshInstall() {
        session.createAccount("ann@mail.example", "Ann", "Lee")
        val app = appModuleInstance
        val screen = session.logIn("ann@mail.example")
        val userId = app.userModule.tokenManager.userId!!
        val day = CalendarDay(14, 9, 2026)
        val shift = storeShift(day, "Early")
        val events = app.eventModule.zentalinEventRepository
        val server = session.server
        Screens.waitUntil(20) { synchronized(server) { shift.uuid in server.store.data(userId).of("events") } }

        // signed out with the local data removed: the database is as a fresh install's
        session.logOut(screen)
        assertNull(runBlocking { events.findEventByUuid(shift.uuid, null) })
        session.logIn("ann@mail.example")
        assertEquals(day.toDateInt(), runBlocking { events.findEventByUuid(shift.uuid, null) }!!.date)
        assertEquals("Early", runBlocking { app.templateModule.templateRepository.findTemplateByUuid(shift.template.uuid) }?.title)
    }

    /** A shift whose push failed while the app was offline goes with the next push once the network is back. */
    @Test
    fun aShiftWhosePushFailedIsPushedAgain() {
        val userId = logInAnn()
        networkCallbacks { it.onLost(network.activeNetwork!!) }
        val shift = storeShift(CalendarDay(14, 9, 2026), "Early")
        val push = CoroutineScope(Dispatchers.IO).launch { appModuleInstance.cloudSyncModule.calendarSyncWorker.requestBlockingPushAndPull() }
        Screens.waitUntil(20) { push.isCompleted }
        networkCallbacks { it.onAvailable(network.activeNetwork!!) }
        Screens.waitUntil(20) { synchronized(session.server) { shift.uuid in session.server.store.data(userId).of("events") } }
    }

    /** Losing one of two networks (Wi-Fi, with mobile data still up) leaves the app online. */
    @Test
    fun aShiftIsPushedAfterOneOfTwoNetworksIsLost() {
        val userId = logInAnn()
        val wifi: Network = ShadowNetwork.newInstance(2)
        networkCallbacks { it.onAvailable(wifi) }
        networkCallbacks { it.onLost(wifi) }
        val shift = storeShift(CalendarDay(14, 9, 2026), "Early")
        Screens.waitUntil(20) { synchronized(session.server) { shift.uuid in session.server.store.data(userId).of("events") } }
    }

    private val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)

    private fun networkCallbacks(call: (ConnectivityManager.NetworkCallback) -> Unit) = shadowOf(network).networkCallbacks.toList().forEach(call)

    private fun logInAnn(): String {
        session.createAccount("ann@mail.example", "Ann", "Lee")
        session.logIn("ann@mail.example")
        return appModuleInstance.userModule.tokenManager.userId!!
    }
}
