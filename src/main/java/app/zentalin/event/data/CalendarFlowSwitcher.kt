package app.zentalin.event.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class CalendarFlowSwitcher(
    private val androidCalendarFlow: Flow<Any>,
    private val fallbackValue: Any,
) {
    /**
     * enabled must be a Boolean or this throws ClassCastException. emitAll suspends until the
     * chosen flow completes.
     */
    suspend fun emitLatest(collector: FlowCollector<Any>, enabled: Any) {
        // Emit the fallback value while disabled, otherwise follow the Android calendar flow
        val flow = if (!(enabled as Boolean)) flow { emit(fallbackValue) } else androidCalendarFlow
        collector.emitAll(flow)
    }
}
