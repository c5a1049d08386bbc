/*
 * Casts each value to RealmResults and emits mapAsync of it downstream; a value of another type
 * makes the cast throw.
 */
package app.zentalin.db

import io.realm.RealmResults
import kotlinx.coroutines.flow.FlowCollector

class RealmDatabaseRealmFlowMapCollector<T>(
    private val collector: FlowCollector<Any?>,
    private val mapAsync: (RealmResults<*>) -> Any?
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit(mapAsync(value as RealmResults<*>))
    }
}
