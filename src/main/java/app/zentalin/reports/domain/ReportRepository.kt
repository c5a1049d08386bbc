package app.zentalin.reports.domain

import app.zentalin.common.utils.ReportType

import kotlinx.coroutines.flow.Flow

/**
 * Report storage; each update method takes the existing report plus the single changed field.
 */
interface ReportRepository {

    fun observeReports(): Flow<*>
    fun observeReport(report: Report): Flow<*>
    suspend fun findReportByUuid(uuid: String): Any?
    suspend fun createReport(type: ReportType, autoCreated: Boolean): Any?
    suspend fun deleteAllReports(): Any?
    suspend fun deleteReport(report: Report): Any?
    suspend fun updateReportTitle(report: Report, title: String): Any?
    suspend fun updateReportSkipTemplates(report: Report, skipTemplates: List<*>): Any?
    suspend fun updateReportConfig(report: Report, config: String): Any?
    suspend fun updateReportJobs(report: Report, jobs: List<*>): Any?
    suspend fun updateReportSortOrder(reports: List<Report>): Any?

}
