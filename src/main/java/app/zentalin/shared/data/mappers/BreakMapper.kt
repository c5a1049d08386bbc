/*
 * Converts a Break between its domain model, REST form and database row, renaming fields such as
 * start to startTime and workTime to isWorkTime, while the uuid passes through unchanged in every
 * direction.
 */
package app.zentalin.shared.data.mappers

import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.rest.BreakJson
import app.zentalin.shared.domain.models.Break

fun Break.toJson() = BreakJson(
    uuid = uuid,
    start = startTime,
    duration = duration,
    workTime = isWorkTime
)

fun BreakJson.toDomain() = Break(
    uuid = uuid,
    startTime = start,
    duration = duration,
    isWorkTime = workTime
)

fun BreakTable.toDomain() = Break(
    uuid = breakUuid,
    startTime = startTime,
    duration = duration,
    isWorkTime = isWorkTime
)

/**
 * Row id defaults to 0 and both owner ids to null, so the caller passes templateId or eventId to
 * tie the row to its owner.
 */
fun Break.toData(
    id: Long = 0,
    templateId: Long? = null,
    eventId: Long? = null,
) = BreakTable(
    id = id,
    breakUuid = uuid,
    startTime = startTime,
    duration = duration,
    isWorkTime = isWorkTime,
    templateId = templateId,
    eventId = eventId
)
