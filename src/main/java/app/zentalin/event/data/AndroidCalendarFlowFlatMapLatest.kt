package app.zentalin.event.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

// Follows the calendar flow while the flag is true, otherwise emits the default value once.
fun <T> Flow<Boolean>.androidCalendarFlowFlatMapLatest(androidCalendarFlow: Flow<T>, defaultValue: T): Flow<T> = this.flatMapLatest { isSyncingEnabled ->
    if (isSyncingEnabled) androidCalendarFlow else flow { emit(defaultValue) }
}
