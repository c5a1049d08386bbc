/*
 * Inside one transaction, replaces each listed event's breaks with its own copy of the same break
 * list, then marks all of those events as locally modified.
 */
package app.zentalin.event.data

import app.zentalin.common.domain.SuperId
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.domain.models.Break

/**
 * Replace all breaks for the given list of event ids.
 */
internal class ReplaceBreaksAction(
    private val repository: ZentalinEventRepositoryImpl,
    private val eventIds: List<Long>,
    private val breaks: List<Break>,
) {
    suspend operator fun invoke() {
        repository.withContext {
            repository.withTransaction {
                eventIds.forEach { eventId ->
                    repository.eventDao.internalReplaceBreaksForEvent(
                        eventId = eventId,
                        breaks = breaks.map {
                            // A new uuid is generated for each break of each event, so events
                            // given the same breaks never share a break uuid.
                            it.toData(0L, null, eventId).copy(breakUuid = SuperId.uuidBase62())
                        }
                    )
                }

                repository.eventDao.modifiedLocally(eventIds)
            }
        }
    }
}
