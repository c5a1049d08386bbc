/*
 * Turns a flow of EventTable lists into Event lists; each collect subscribes upstream with a new
 * ShiftsBetweenCollector that wraps the downstream collector and the repository.
 */
package app.zentalin.event.data

import app.zentalin.event.data.db.EventTable
import app.zentalin.event.domain.models.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ShiftsBetweenFlow(
    private val flow: Flow<List<EventTable>>,
    private val repository: ZentalinEventRepositoryImpl
) : Flow<List<Event>> {
    override suspend fun collect(collector: FlowCollector<List<Event>>) =
        flow.collect(ShiftsBetweenCollector(collector, repository))
}
