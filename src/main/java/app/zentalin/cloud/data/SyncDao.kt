/*
 * Tracks which rows of several tables still need cloud sync, using a cloudInSync flag and a
 * cloudId column in each table. Each raw-query helper takes a table name and finds rows through a
 * key column named after that table plus "Uuid". After an upload, updateAfterCloudCreateOrUpdate
 * compares each row's localLastModified with the timestamp the server returned, so rows edited
 * during the upload stay pending. The find queries then return the rows still flagged for the next
 * sync.
 */
package app.zentalin.cloud.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

import app.zentalin.calendar.data.db.EventWithTemplateAndBreaks
import app.zentalin.calendar.data.db.TemplateWithBreaks
import app.zentalin.common.utils.Log
import app.zentalin.reports.data.db.ReportTable
import app.zentalin.rotations.data.db.RotationWithDays

@Dao
abstract class SyncDao {
    @Transaction
    @RawQuery
    protected abstract suspend fun internalGetLocalLastModified(query: SupportSQLiteQuery): Double?

    @RawQuery
    protected abstract suspend fun execRawQuery(query: SupportSQLiteQuery): Int

    /**
     * Returns null when no row has this uuid, for example when it was deleted locally; callers
     * treat that as nothing to update.
     */
    open suspend fun getLocalLastModified(table: String, uuid: String): Double? {
        return internalGetLocalLastModified(
            SimpleSQLiteQuery(
                "SELECT localLastModified FROM $table WHERE ${table}Uuid = ?",
                arrayOf(uuid)
            )
        )
    }

    open suspend fun updateAfterCloudCreateOrUpdate(
        table: String,
        uuids: List<String>,
        modificationIds: Map<String, Double>
    ) {
        // A uuid with no local timestamp is skipped, so neither cloudId nor cloudInSync is written
        // for it.
        uuids.forEach { uuid ->
            val localModified = getLocalLastModified(table, uuid) ?: return@forEach
            val remoteModified = modificationIds[uuid]

            // if we can't get the modification timestamp from the remote object, we will always fetch it in the next sync
            updateSetCloudId(table, uuid, "1")
            // Example: local 1700.5 and remote 1700.5 marks the row in sync; a remote value that
            // is missing or different leaves it pending.
            if (remoteModified != null && remoteModified == localModified) {
                updateSetCloudInSync(table, uuid, true)
            } else {
                // if the dates differ, this record was changed locally while sync was running
                Log.d("SyncDao $table with uuid $uuid was modified during cloud sync - setting cloudInSync to false")
                updateSetCloudInSync(table, uuid, false)
            }
        }
    }

    open suspend fun updateAfterCloudDelete(table: String, uuids: List<String>) {
        uuids.forEach { uuid -> updateSetCloudInSync(table, uuid, true) }
    }

    open suspend fun updateAsPotentiallyOnServer(table: String, uuids: List<String>) {
        // One bind marker per uuid, so three uuids give "?,?,?" and each uuid is passed as a bound
        // argument.
        val placeholders = uuids.joinToString(",") { "?" }
        val query = SimpleSQLiteQuery(
            """
            UPDATE $table
            SET cloudId = "?"
            WHERE ${table}Uuid IN (${placeholders}) 
        """.trimIndent(),
            uuids.toTypedArray()
        )
        execRawQuery(query)
    }

    open suspend fun updateSetCloudId(table: String, uuid: String, cloudId: String) {
        execRawQuery(SimpleSQLiteQuery("UPDATE $table SET cloudId = ? WHERE ${table}Uuid = ?", arrayOf(cloudId, uuid)))
    }

    open suspend fun updateSetCloudInSync(
        table: String,
        uuid: String,
        isCloudInSync: Boolean
    ) {
        // The boolean is written into the SQL as the literal 1 or 0, and only the uuid is bound.
        execRawQuery(SimpleSQLiteQuery("UPDATE $table SET cloudInSync = ${if (isCloudInSync) 1 else 0} WHERE ${table}Uuid = ?", arrayOf(uuid)))
    }

    /**
     * Rotations and templates whose cloudInSync is NULL are also picked up, while events and
     * reports need an explicit 0.
     */
    @Query(
        "SELECT * FROM rotations WHERE cloudInSync = 0 OR cloudInSync IS NULL"
    )
    abstract suspend fun findRotationsForSync(): List<RotationWithDays>

    @Query(
        "SELECT * FROM templates WHERE cloudInSync = 0 OR cloudInSync IS NULL"
    )
    abstract suspend fun findTemplatesForSync(): List<TemplateWithBreaks>

    @Query(
        "SELECT * FROM events WHERE cloudInSync = 0"
    )
    abstract suspend fun findEventsForSync(): List<EventWithTemplateAndBreaks>

    @Query(
        "SELECT * FROM reports WHERE cloudInSync = 0"
    )
    abstract suspend fun findReportsForSync(): List<ReportTable>
}
