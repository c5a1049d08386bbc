/*
 * Sets one start and end time on a set of events chosen by UUID. It loads the events with their
 * notifications and passes them, with their row ids, to the repository in one transaction. It then
 * posts a user data change.
 */
package app.zentalin.event.data

import app.zentalin.common.data.chunkedQuery
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource

internal class ApplyTimesToEventsAction(
    private val repository: ZentalinEventRepositoryImpl,
    private val eventUuids: Set<String>,
    private val startTime: Double,
    private val endTime: Double,
) {

    suspend operator fun invoke() {
        // The UUID list is queried chunk by chunk, and the results of each chunk are merged into
        // one list.
        val eventDatas = chunkedQuery(eventUuids.toList()) { chunk ->
            repository.eventDao.findEventsWithNotificationsForUuids(chunk, null)
        }
        val tableIds = eventDatas.map { it.event.id }
        repository.withTransaction {
            repository.applyTimesToEventsBlock(tableIds, startTime, endTime, eventDatas)
        }
        // This runs only after the transaction block returns. It lists every requested UUID, even
        // one that matched no stored event.
        repository.dataChangeDelegator.post(
            DataChange(eventUuids = eventUuids.toList(), source = DataChangeSource.User),
        )
    }
}
