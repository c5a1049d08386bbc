/*
 * Gives each listed event its own copy of the given breaks, replacing whatever breaks it had, then
 * marks all those events as locally modified.
 */
package app.zentalin.event.data

import app.zentalin.common.domain.SuperId
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.domain.models.Break

internal class ReplaceBreaksForEvents(
    private val ids: List<Long>,
    private val breaks: kotlin.collections.List<Break>,
    private val repository: ZentalinEventRepositoryImpl,
) {
    suspend operator fun invoke() {
        ids.forEach { id ->
            // Each event gets its own copies of the breaks with fresh uuids
            repository.eventDao.internalReplaceBreaksForEvent(
                id,
                breaks.map { it.toData(0L, null, id).copy(breakUuid = SuperId.uuidBase62()) },
            )
        }
        // Called once for the whole id list, after every event's breaks have been replaced.
        repository.eventDao.modifiedLocally(ids)
    }
}
