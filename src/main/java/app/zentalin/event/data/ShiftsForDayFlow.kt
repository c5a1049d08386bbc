/*
 * Maps a flow of EventTable lists to Event lists, emitting one list downstream for each upstream
 * list.
 */
package app.zentalin.event.data

import app.zentalin.event.data.db.EventTable
import app.zentalin.event.domain.models.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ShiftsForDayFlow(
    private val flow: Flow<List<EventTable>>,
    private val repository: ZentalinEventRepositoryImpl
) : Flow<List<Event>> {
    override suspend fun collect(collector: FlowCollector<List<Event>>) =
        flow.collect {
            collector.emit(repository.resort(repository.toDomain(it)))
        }
}
