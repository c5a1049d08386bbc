/*
 * Stores cloud reports locally: each is matched by uuid against existingReports, then inserted
 * when unmatched or updated in place under its local id, and is always written with localNeedsSync
 * set to true.
 */
package app.zentalin.cloud.data

import app.zentalin.reports.data.db.ReportTable
import app.zentalin.reports.data.db.toData
import app.zentalin.reports.domain.Report

internal suspend fun SyncRepositoryImpl.createUpdateOrDeleteReportsFromCloud(
    reports: List<Report>,
    existingReports: Map<String, ReportTable>,
) {
    reports.forEach {
        // The map is not updated inside this loop, so two unmatched reports that share a uuid both
        // take the insert path.
        val existingReport = existingReports[it.uuid]

        if (existingReport == null) {
            //add new
            val tableReport = toData(
                it,
                0L,
            ).copy(
                localNeedsSync = true,
            )

            reportDao.internalInsertReport(tableReport)

        } else {
            //update

            //update  (update local id with found id)
            val tableReport = toData(
                it,
                existingReport.id,
            ).copy(
                localNeedsSync = true,
            )

            //store to DB
            reportDao.internalUpdateReport(tableReport)
        }
    }
}
