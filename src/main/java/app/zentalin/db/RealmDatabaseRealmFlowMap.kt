/*
 * Flow that collects the wrapped RealmResults flow and emits mapAsync of each value to its own
 * collector, through RealmDatabaseRealmFlowMapCollector.
 */
package app.zentalin.db

import io.realm.RealmResults
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RealmDatabaseRealmFlowMap(
    private val thisUnsafeTransform: Flow<RealmResults<*>>,
    private val mapAsync: (RealmResults<*>) -> Any?
): Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        return thisUnsafeTransform.collect(
            RealmDatabaseRealmFlowMapCollector(
                collector,
                mapAsync
            )
        )
    }
}
