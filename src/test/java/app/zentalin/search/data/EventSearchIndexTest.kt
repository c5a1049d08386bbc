/*
 * Exercises EventSearchIndex directly on the application context. Put indexes events, and search
 * returns the uuids that match a query and an optional EventType. Remove and clear drop entries.
 * Each test fills the index itself, and the suspend calls run inside runBlocking.
 */
package app.zentalin.search.data

import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.event.domain.models.EventType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The event search (CalendarSearchFragment → SearchService → EventSearchIndex) on the appsearch stand-in. */
@RunWith(RobolectricTestRunner::class)
class EventSearchIndexTest {

    private val index = EventSearchIndex(RuntimeEnvironment.getApplication())
    private val dentist = PreviewData.event.copy(uuid = "e1", title = "Dentist appointment")
    private val dinner = PreviewData.event.copy(uuid = "e2", title = "Dinner with Anna", note = null)
    private val night = PreviewData.shift.copy(uuid = "s1", title = "Night shift", note = "Ward 3")

    @Test
    fun indexedEventsAreFoundByAPrefixAndGoneOnceRemoved() = runBlocking {
        assertTrue(index.put(listOf(dentist, dinner, night)))
        // Matching is by word prefix and ignores case: "Appoint" finds the title's second word.
        assertEquals(listOf("e1"), index.search("Appoint", null))
        assertEquals(listOf("e2"), index.search("din", null))
        // Notes are searched too: "war" matches the shift's note, not its title.
        assertEquals(listOf("s1"), index.search("war", null))
        // Removing an id that was never indexed still lets the call return true.
        assertTrue(index.remove(listOf("e1", "missing")))
        assertEquals(emptyList<String>(), index.search("appoint", null))
    }

    @Test
    fun aTypeNarrowsTheSearchAndEmptyQueriesFindNothing() = runBlocking {
        index.put(listOf(dentist, night))
        // A type keeps only entries of that EventType, so the night shift is found as Shift but
        // not as Event.
        assertEquals(listOf("s1"), index.search("night", EventType.Shift))
        assertEquals(emptyList<String>(), index.search("night", EventType.Event))
        // A blank query returns nothing rather than every entry.
        assertEquals(emptyList<String>(), index.search("   ", null))
        assertTrue(index.clear())
        assertEquals(emptyList<String>(), index.search("night", null))
    }
}
