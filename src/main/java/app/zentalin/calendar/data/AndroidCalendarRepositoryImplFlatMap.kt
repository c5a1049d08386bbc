package app.zentalin.calendar.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

// Emits the calendar flow when it may be used, otherwise only the default value.
internal suspend fun FlowCollector<Any?>.emitAndroidCalendarFlowUsing(
    androidCalendarFlow: Flow<Any?>,
    defaultValue: Any?,
    useAndroidCalendarFlow: Boolean,
) {
    val targetFlow =
        if (useAndroidCalendarFlow) {
            androidCalendarFlow
        } else {
            // When calendar use is off, collectors still get one value, defaultValue, and then the
            // flow completes.
            flow {
                emit(defaultValue)
            }
        }

    emitAll(targetFlow)
}
