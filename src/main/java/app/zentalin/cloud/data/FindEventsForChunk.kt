/*
 * Looks up the stored events whose uuids are in one chunk.
 */
package app.zentalin.cloud.data

import app.zentalin.calendar.data.db.EventTable

internal suspend fun SyncRepositoryImpl.findEventsForChunk(
    chunk: List<String>
): List<EventTable> = calendarDao.findEventsForUuids(chunk)
