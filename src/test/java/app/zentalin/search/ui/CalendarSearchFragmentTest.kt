/*
 * Stores two shifts around today, builds the search index by starting a hand-made process
 * lifecycle, and then drives the Calendar tab's search screen. The test waits until SearchService
 * finds the shift before launching the UI, so the screen's queries run against a filled index.
 * Typing narrows the list. Tapping a result opens EventDetailFragment as a dialog, whose texts are
 * read from the dialog's own window.
 */
package app.zentalin.search.ui

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.ui.detail.EventDetailFragment
import app.zentalin.event.ui.calendarApp
import app.zentalin.event.ui.launchTabbar
import app.zentalin.event.ui.storeShift
import app.zentalin.host.Screens
import app.zentalin.search.domain.SearchServiceConfiguration
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Calendar tab's search button, the search screen, and an event found in it. */
@RunWith(RobolectricTestRunner::class)
class CalendarSearchFragmentTest {

    @Test
    fun theSearchButtonFindsAStoredShiftAndOpensIt() {
        val module = calendarApp()
        val today = CalendarDay.fromDate(Date())
        val shift = storeShift(today, "Inventory count")
        storeShift(today.calendarDayByAdding(1), "Night shift")
        // The indexer is one of the app's delayed process-lifecycle observers: the process starting builds the index.
        val process = object : LifecycleOwner { override val lifecycle = LifecycleRegistry.createUnsafe(this) }
        process.lifecycle.addObserver(module.searchModule.eventSearchIndexer!!)
        // Reaching STARTED is what triggers the indexer's build.
        process.lifecycle.currentState = Lifecycle.State.STARTED
        val service = module.searchModule.zentalinSearchService
        // Polls the service rather than the screen, so the index is known to answer before the UI
        // queries it.
        Screens.waitUntil { runBlocking { service.search("inventory", SearchServiceConfiguration(null, false, false)) }.isNotEmpty() }

        val activity = launchTabbar()
        activity.findViewById<View>(R.id.calendar_button_search).performClick()
        // Before any typing, the screen suggests the entries around today.
        Screens.waitUntil { Screens.texts().containsAll(listOf("Inventory count", "Night shift")) }
        Screens.type("invent")
        // "invent" is a prefix of only the first shift's title, so the other shift must drop out
        // of the list.
        Screens.waitUntil { "Inventory count" in Screens.texts() && "Night shift" !in Screens.texts() }

        Screens.tap("Inventory count")
        Screens.waitUntil { activity.supportFragmentManager.fragments.any { it is EventDetailFragment } }
        val detail = activity.supportFragmentManager.fragments.filterIsInstance<EventDetailFragment>().single()
        // The detail is a dialog with its own window, so the activity's texts would not include
        // its content.
        Screens.waitUntil { Screens.texts(detail.requireDialog().window!!.decorView).contains(shift.title) }
        assertTrue(Screens.texts(detail.requireDialog().window!!.decorView).contains(shift.title))
    }
}
