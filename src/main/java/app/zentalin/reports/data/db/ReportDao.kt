/*
 * Room queries over the report table. Reads that observe reports, list titles, look up ids or find
 * the highest sort position skip rows flagged deleted. The Required variants turn a missing row
 * into objectNotFoundError with the report kind and uuid.
 */
package app.zentalin.reports.data.db

import androidx.room.Dao
import androidx.room.Query
import app.zentalin.common.data.objectNotFoundError
import app.zentalin.templates.data.db.CloudSyncableDao
import kotlinx.coroutines.flow.Flow

@Dao
abstract class ReportDao : CloudSyncableDao<ReportTable>() {
    override val tableName = "report"

    @Query("SELECT * FROM report WHERE deleted = 0 ORDER BY sortOrder")
    abstract fun observeReports(): Flow<List<ReportTable>>

    @Query("SELECT * FROM report WHERE deleted = 0 AND reportUuid = :uuid")
    abstract fun observeReport(uuid: String): Flow<ReportTable?>

    @Query("SELECT id FROM report WHERE deleted = 0 AND reportUuid = :uuid")
    abstract suspend fun findIdByUuid(uuid: String): Long?

    open suspend fun findIdByUuidRequired(uuid: String): Long {
        return findIdByUuid(uuid) ?: objectNotFoundError("report", uuid)
    }

    @Query("SELECT title FROM report WHERE deleted = 0 ORDER BY sortOrder")
    abstract suspend fun findTitles(): List<String>

    /**
     * Unlike the queries above, this query and findReportByUuid also return rows flagged deleted.
     * Uuids with no row are simply absent from the result.
     */
    @Query("SELECT * FROM report WHERE reportUuid IN (:uuids)")
    abstract fun findReportsByUuids(uuids: List<String>): List<ReportTable>

    @Query("SELECT * FROM report WHERE reportUuid = :uuid")
    abstract fun findReportByUuid(uuid: String): ReportTable?

    open suspend fun findReportByUuidRequired(uuid: String): ReportTable {
        return findReportByUuid(uuid) ?: objectNotFoundError("report", uuid)
    }

    /**
     * Null when no undeleted report exists, because MAX over no rows yields NULL.
     */
    @Query("SELECT MAX(sortOrder) FROM report WHERE deleted = 0")
    abstract suspend fun findMaxSort(): Int?

    @Query("DELETE FROM report WHERE id > 0")
    abstract suspend fun deleteAll()
}
