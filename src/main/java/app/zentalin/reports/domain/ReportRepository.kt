/*
 * Declares report operations: Flow streams observing the report list or a single report, plus
 * suspending lookup by UUID, deletion and per-field updates.
 */
package app.zentalin.reports.domain

import app.zentalin.common.utils.ReportType

import kotlinx.coroutines.flow.Flow

interface ReportRepository {

    fun observeReports(): Flow<List<Report>>
    /**
     * Takes a whole Report yet emits a nullable value, so collectors must handle the report being
     * absent.
     */
    fun observeReport(report: Report): Flow<Report?>
    suspend fun findReportByUuid(uuid: String): Report?
    suspend fun createReport(type: ReportType, autoCreated: Boolean): Report
    suspend fun deleteAllReports()
    suspend fun deleteReport(report: Report)
    suspend fun updateReportTitle(report: Report, title: String)
    suspend fun updateReportSkipTemplates(report: Report, skipTemplates: List<String>)
    suspend fun updateReportConfig(report: Report, config: String)
    suspend fun updateReportJobs(report: Report, jobs: List<String>)
    suspend fun updateReportSortOrder(reports: List<Report>)

}
