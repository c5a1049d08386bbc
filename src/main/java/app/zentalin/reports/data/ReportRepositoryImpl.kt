package app.zentalin.reports.data

import app.zentalin.common.data.WithTransaction
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.utils.ReportType
import app.zentalin.common.utils.ReportUtil
import app.zentalin.reports.data.db.ReportDao
import app.zentalin.reports.data.db.ReportTable
import app.zentalin.reports.data.mappers.toData
import app.zentalin.reports.data.mappers.toDomain
import app.zentalin.reports.domain.Report
import app.zentalin.reports.domain.ReportRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ReportRepositoryImpl(
    private val reportDao: ReportDao,
    private val reportUtil: ReportUtil,
    private val dataChangeDelegator: DataChangeDelegator,
    private val withTransaction: WithTransaction,
) : ReportRepository {

    /**
     * Unlike the other writes, this posts no DataChange.
     */
    override suspend fun deleteAllReports() = withContext(Dispatchers.IO) {
        reportDao.deleteAll()
    }

    override suspend fun deleteReport(report: Report) = withContext(Dispatchers.IO) {
        // toData needs the stored row id, so the id is looked up by uuid first.
        val id = reportDao.findIdByUuidRequired(report.uuid)
        val data = report.toData(id)
        reportDao.delete(data)
        dataChangeDelegator.post(
            DataChange(reportUuids = listOf(report.uuid), source = DataChangeSource.User)
        )
    }

    override suspend fun createReport(type: ReportType, autoCreated: Boolean): Report {
        return withContext(Dispatchers.IO) {
            // The title scan, max sort lookup, insert and reread run in one transaction, so they
            // all see the same table state.
            withTransaction {

                // find first free title ("Title", "Title (2)", "Title (3)", ...)
                val title = reportUtil.titleForReport(type).let { baseTitle ->
                    var i = 1
                    var title = baseTitle
                    // All titles are loaded once into a set, so each candidate is checked in
                    // memory.
                    val reportTitles = reportDao.findTitles().toSet()
                    while (title in reportTitles) {
                        i++
                        title = "${reportUtil.titleForReport(type)} ($i)"
                    }
                    title
                }

                // find new sort order
                val newSort = (reportDao.findMaxSort() ?: -1) + 1

                // The new row starts with config "{}". Its reportUuid is used both for the change
                // notice and for the reread below.
                val report = ReportTable(
                    title = title,
                    config = "{}",
                    sortOrder = newSort,
                    type = type.value,
                    autoCreated = autoCreated,
                )

                reportDao.insertOrIgnoreLocally(report)

                dataChangeDelegator.post(
                    DataChange(reportUuids = listOf(report.reportUuid), source = DataChangeSource.User)
                )

                // find inserted report and return it
                reportDao.findReportByUuidRequired(report.reportUuid).toDomain()
            }
        }
    }

    /**
     * Returns null when no row has this uuid.
     */
    override suspend fun findReportByUuid(uuid: String): Report? {
        return withContext(Dispatchers.IO) {
            reportDao.findReportByUuid(uuid)?.toDomain()
        }
    }

    /**
     * A null row from the DAO is emitted as null, not skipped.
     */
    override fun observeReport(report: Report): Flow<Report?> {
        return reportDao
            .observeReport(report.uuid)
            .map { item -> item?.toDomain() }
    }

    override fun observeReports(): Flow<List<Report>> {
        return reportDao.observeReports().map { list ->
            list.map { item -> item.toDomain() }
        }
    }

    override suspend fun updateReportConfig(report: Report, config: String) = withContext(Dispatchers.IO) {
        // This is a read-modify-write on the stored row: only config changes, and every other
        // column keeps its stored value. It does not run in a transaction.
        val table = reportDao.findReportByUuidRequired(report.uuid)
        table.config = config
        reportDao.updateOrIgnoreLocally(table)
        dataChangeDelegator.post(
            DataChange(reportUuids = listOf(report.uuid), source = DataChangeSource.User)
        )
    }

    override suspend fun updateReportJobs(report: Report, jobs: List<String>) = withContext(Dispatchers.IO) {
        // Same pattern as updateReportConfig, but only the jobs list changes.
        val table = reportDao.findReportByUuidRequired(report.uuid)
        table.jobs = jobs
        reportDao.updateOrIgnoreLocally(table)
        dataChangeDelegator.post(
            DataChange(reportUuids = listOf(report.uuid), source = DataChangeSource.User)
        )
    }

    override suspend fun updateReportSkipTemplates(report: Report, skipTemplates: List<String>) = withContext(Dispatchers.IO) {
        // Same pattern, but only skipTemplates changes.
        val table = reportDao.findReportByUuidRequired(report.uuid)
        table.skipTemplates = skipTemplates
        reportDao.updateOrIgnoreLocally(table)
        dataChangeDelegator.post(
            DataChange(reportUuids = listOf(report.uuid), source = DataChangeSource.User)
        )
    }

    override suspend fun updateReportSortOrder(reports: List<Report>) = withContext(Dispatchers.IO) {
        withTransaction {
            // The sort order comes from list position: [A, B, C] become 0, 1, 2. The passed Report
            // objects are changed in place before they are mapped.
            reports.forEachIndexed { index, item ->
                item.sortOrder = index
            }

            val tables: List<ReportTable> = reports.map { report ->
                val id = reportDao.findIdByUuidRequired(report.uuid)
                report.toData(id)
            }
            // All rows are written in one batch call, and a single DataChange lists every uuid.
            reportDao.updateOrIgnoreLocally(tables)

            dataChangeDelegator.post(
                DataChange(
                    reportUuids = tables.map { report -> report.reportUuid },
                    source = DataChangeSource.User
                )
            )
        }
    }

    override suspend fun updateReportTitle(report: Report, title: String) = withContext(Dispatchers.IO) {
        // Same read-modify-write pattern, but only the title changes. No uniqueness check is made,
        // unlike in createReport.
        val table = reportDao.findReportByUuidRequired(report.uuid)
        table.title = title
        reportDao.updateOrIgnoreLocally(table)
        dataChangeDelegator.post(
            DataChange(reportUuids = listOf(report.uuid), source = DataChangeSource.User)
        )
    }
}
