/*
 * Checks that a listener added to the app module's data change delegator receives a change posted
 * inside module.withTransaction, with its in-transaction flag set to true.
 */
package app.zentalin.common.domain

import app.zentalin.host.Screens.waitUntil
import app.zentalin.main.di.appModuleInstance
import java.util.Collections
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** DataChangeDelegator: its listeners learn the change and whether it was posted inside a database transaction. */
@RunWith(RobolectricTestRunner::class)
class DataChangeDelegatorTest {

    private val module = appModuleInstance

    @Test
    fun aChangePostedInsideATransactionReachesTheListenersAsInTransaction() {
        val delegator = module.dataChangeDelegator
        // The list is synchronized and polled with waitUntil below, so the test still works if the
        // listener runs off the test thread.
        val heard = Collections.synchronizedList(mutableListOf<Boolean>())
        delegator.addListener { _, inTransaction -> heard.add(inTransaction) }
        runBlocking {
            module.withTransaction { delegator.post(DataChange(eventUuids = listOf("e1"), source = DataChangeSource.User)) }
        }
        waitUntil { heard.isNotEmpty() }
        assertEquals(listOf(true), heard.toList())
    }
}
