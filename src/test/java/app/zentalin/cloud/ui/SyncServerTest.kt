package app.zentalin.cloud.ui

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.ui.storeShift
import app.zentalin.main.di.appModuleInstance
import app.zentalin.host.Screens
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Cloud sync against the stand-in server (STAGE build): what one install pushes, a fresh install gets back. */
@RunWith(RobolectricTestRunner::class)
class SyncServerTest {

    private lateinit var session: ServerSession

    @Before
    fun startServer() {
        session = ServerSession()
    }

    @After
    fun stopServer() = session.server.shutdown()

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
}
