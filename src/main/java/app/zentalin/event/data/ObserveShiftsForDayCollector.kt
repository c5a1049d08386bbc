/*
 * Wraps a downstream collector: each emitted list is converted to domain objects, re-sorted by the
 * repository, then forwarded.
 */
package app.zentalin.event.data

import kotlinx.coroutines.flow.FlowCollector

class ObserveShiftsForDayCollector<T>(
    private val collector: FlowCollector<Any?>,
    private val repository: ZentalinEventRepositoryImpl,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        collector.emit(repository.resort(repository.toDomain(value as List<Any?>)))
    }
}
