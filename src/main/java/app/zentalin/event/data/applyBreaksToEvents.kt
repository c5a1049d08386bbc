/*
 * Replaces the breaks of the events named by uuid, on the IO dispatcher. The uuids are turned into
 * local row ids in chunks, the breaks are written in one transaction, and a user change is then
 * posted for those events.
 */
package app.zentalin.event.data

import app.zentalin.common.data.chunkedQuery
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.shared.domain.models.Break
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ZentalinEventRepositoryImpl.applyBreaksToEventsBlock(
    eventUuids: Set<String>,
    breaks: List<Break>,
) {
    withContext(Dispatchers.IO) {
        // Resolve the local ids of the events in chunks, then apply the breaks in a single transaction
        val localIds = chunkedQuery(eventUuids.toList()) { uuids -> eventDao.findIdsForUuids(uuids, null) }
        withTransaction {
            ReplaceBreaksForEvents(localIds, breaks, this@applyBreaksToEventsBlock)()
        }

        // Posted after the transaction ends, with every uuid passed in, including any that had no
        // local row.
        dataChangeDelegator.post(
            DataChange(
                eventUuids = eventUuids.toList(),
                source = DataChangeSource.User,
            ),
        )
    }
}
