/*
 * Looks up full events by template uuid: chunkedQuery hands lists of template uuids to its
 * callback, and the DAO rows for each list are mapped to domain events.
 */
package app.zentalin.event.data

import app.zentalin.common.data.chunkedQuery
import app.zentalin.event.domain.models.Event

suspend fun ZentalinEventRepositoryImpl.findEventsForTemplateUuids(templateUuids: List<String>):
            List<Event> {
        return chunkedQuery(
            data = templateUuids,
            function = {
                eventDao.findFullEventsForTemplateUuids(it).toDomain()
            },
        )
    }
