/*
 * Checks end to end that shifts stored through the app's repositories become rows in a test device
 * calendar provider. Each test builds templates and shifts, hands the shift uuids to the export
 * manager, and then reads the rows and sync mappings. Before reading, it waits until the run has
 * stamped its time, no sync task is pending and the manager is idle. setUp turns on paid features
 * and sync, with calendar "1" as the active target, and every test depends on that. The cases are
 * a plain write, per-template target calendars including None, deletion, and a run the provider
 * refuses.
 */
package app.zentalin.export.domain

import android.provider.CalendarContract.Events
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.ZENTALIN_URL_PREFIX
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences
import app.zentalin.export.DeviceCalendarProvider
import app.zentalin.export.TestDevice
import app.zentalin.host.Screens
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.templates.domain.Template
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Calendar export: a stored shift reaches the device calendar as the app sends it, through
 * CalendarExportManager.createSyncTasks (what a data change hands on) → WorkManager → CalendarSyncWorker.
 */
@RunWith(RobolectricTestRunner::class)
class CalendarSyncWorkerTest {

    /**
     * The getters run on each access, so every test reads the Application and preferences of its
     * own run rather than values captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = Preferences.get(app)
    private lateinit var device: DeviceCalendarProvider
    private lateinit var module: AppModule

    @Before
    fun setUp() {
        // Sets up two device calendars, ids 1 and 2. The mapping check in the first test expects
        // id 1 to carry the name "Work".
        device = TestDevice.calendarProvider(1L to "Work", 2L to "Family")
        module = appModuleInstance
        prefs.proFeaturesActive = true // paid, set by test code
        prefs.calendarSyncEnabled = true
        // Stored as a string. A shift whose template has no calendar of its own lands here, as the
        // first test's CALENDAR_ID check shows.
        prefs.activeCalendarSyncCalendarId = "1"
    }

    /**
     * Start and end are seconds after midnight, so 6 * 3600.0 gives the 06:00 DTSTART asserted
     * below. The template is bound to the first Job calendar and saved before it is returned, so
     * that shifts can be created from it.
     */
    private fun template(title: String, start: Double, end: Double): Template = runBlocking {
        module.calendarModule.calendarRepository.createDefaultCalendars()
        val job = module.calendarModule.calendarRepository.getCalendarsForTypeNotDeleted(CalendarType.Job).first()
        PreviewData.Template.copy(uuid = UUID.randomUUID().toString(), cloudId = null, calendar = job, title = title,
            startTime = start, endTime = end, allDay = false, archived = false, deleted = false, notifications = listOf(), location = null)
            .also { module.templateModule.templateRepository.createTemplate(it) }
    }

    /**
     * Returns the new shift's uuid, which the tests pass to export and use to look up sync
     * mappings.
     */
    private fun shift(day: CalendarDay, template: Template) = runBlocking {
        module.eventModule.zentalinEventRepository.createShiftWithTemplate(day, template, null, null)
    }

    /** Hands the changed shifts on as a data change does and lets the export run to its end (it stamps its last run). */
    private fun export(vararg uuids: String) {
        // Read before scheduling, so that the wait below ends only when this run, not an earlier
        // one, has stamped its time.
        val lastRun = prefs.calendarSyncLastRun
        module.calendarExportModule.calendarExportManager.createSyncTasks(uuids.toList(), true)
        Screens.waitUntil(20) { prefs.calendarSyncLastRun != lastRun }
        // The stamp alone is not enough. Rows are read only once no sync task is pending and the
        // manager reports no run.
        Screens.waitUntil(20) { runBlocking { module.calendarExportModule.calenderSyncRepository.findPendingCalendarSyncTasks() }.isEmpty() }
        Screens.waitUntil(20) { !module.calendarExportModule.calendarExportManager.isRunning() }
    }

    @Test
    fun aStoredShiftIsWrittenIntoTheDeviceCalendar() {
        val day = CalendarDay(14, 9, 2026)
        val uuid = shift(day, template("Early", 6 * 3600.0, 14 * 3600.0))
        export(uuid)

        val row = device.events().single()
        assertEquals("Early", row[Events.TITLE])
        assertEquals("1", row[Events.CALENDAR_ID])
        assertEquals(ZENTALIN_URL_PREFIX + uuid, row[Events.CUSTOM_APP_URI])
        val zone = ZoneId.systemDefault()
        // DTSTART is epoch milliseconds, stored as a string and computed in the host's default
        // zone, so the expected value is built in that same zone rather than fixed.
        assertEquals(LocalDate.of(2026, 9, 14).atTime(6, 0).atZone(zone).toInstant().toEpochMilli().toString(), row[Events.DTSTART])
        assertEquals(LocalDate.of(2026, 9, 14).atTime(14, 0).atZone(zone).toInstant().toEpochMilli().toString(), row[Events.DTEND])
        // The mapping keeps the device calendar's name. "Work" is the name setUp gives to id 1.
        assertEquals("Work", runBlocking { module.calendarExportModule.calenderSyncRepository.findSyncMappingByUuid(uuid) }!!.calendarEntryCalendarName)
        assertNotNull(prefs.calendarSyncLastRun)
    }

    @Test
    fun shiftCalendarsNoneAndDeletionDecideWhatTheDeviceCalendarHolds() {
        val early = template("Early", 6 * 3600.0, 14 * 3600.0)
        val late = template("Late", 14 * 3600.0, 22 * 3600.0)
        // Night crosses midnight, running from 22:00 to 06:00. It is routed to None, so its times
        // are never checked here.
        val night = template("Night", 22 * 3600.0, 6 * 3600.0)
        // Keyed by template uuid. Late goes to calendar 2 and Night to None, while Early has no
        // entry and falls back to the active calendar 1.
        prefs.activeCalendarSyncShiftCalendarIds = mutableMapOf(late.uuid to "2", night.uuid to Constants.EXPORT_NONE_CALENDAR_ID)
        val day = CalendarDay(15, 9, 2026)
        val a = shift(day, early)
        val b = shift(day, late)
        val c = shift(day, night)
        export(a, b, c)

        // The template's own calendar wins over the default one; None writes nothing.
        assertEquals(mapOf("Early" to "1", "Late" to "2"), device.events().associate { it[Events.TITLE] to it[Events.CALENDAR_ID] })
        // A shift routed to None gets no sync mapping, not just no row.
        assertNull(runBlocking { module.calendarExportModule.calenderSyncRepository.findSyncMappingByUuid(c) })

        // A deleted shift takes its row and its mapping with it.
        runBlocking {
            val event = module.eventModule.zentalinEventRepository.findEventByUuid(a)!!
            module.eventModule.zentalinEventRepository.deleteEvent(event)
        }
        // Handing on only the deleted shift's uuid is enough for the run to remove its row and
        // mapping.
        export(a)
        assertEquals(listOf("Late"), device.events().map { it[Events.TITLE] })
        assertNull(runBlocking { module.calendarExportModule.calenderSyncRepository.findSyncMappingByUuid(a) })
    }

    @Test
    fun aRefusedCalendarWriteIsDoneOnTheNextRun() {
        val day = CalendarDay(16, 9, 2026)
        val a = shift(day, template("Early", 6 * 3600.0, 14 * 3600.0))
        export(a)

        // The calendar refuses the run that deletes a and creates b.
        device.refuseWrites = true
        val b = shift(day, template("Late", 14 * 3600.0, 22 * 3600.0))
        runBlocking {
            val event = module.eventModule.zentalinEventRepository.findEventByUuid(a)!!
            module.eventModule.zentalinEventRepository.deleteEvent(event)
        }
        // The pending-task wait of export() is left out here, since a refused run may leave its
        // tasks pending. Only the stamp and the idle manager are awaited.
        val lastRun = prefs.calendarSyncLastRun
        module.calendarExportModule.calendarExportManager.createSyncTasks(listOf(a, b), true)
        Screens.waitUntil(20) { prefs.calendarSyncLastRun != lastRun }
        Screens.waitUntil(20) { !module.calendarExportModule.calendarExportManager.isRunning() }
        // Neither the delete of a nor the write of b reached the device.
        assertEquals(listOf("Early"), device.events().map { it[Events.TITLE] })

        // The next run, for a later change of a, removes a's row and writes b's.
        device.refuseWrites = false
        // Only a is handed on, yet b's row is written too, which shows that the work of the
        // refused run is carried into this one.
        export(a)
        assertEquals(listOf("Late"), device.events().map { it[Events.TITLE] })
        assertNull(runBlocking { module.calendarExportModule.calenderSyncRepository.findSyncMappingByUuid(a) })
    }
}
