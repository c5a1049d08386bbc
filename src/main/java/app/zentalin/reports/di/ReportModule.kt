/*
 * Exposes the report DAO, repository and utility as one interface that supplies all three
 * dependencies.
 */
package app.zentalin.reports.di

import app.zentalin.common.utils.ReportUtil
import app.zentalin.reports.data.db.ReportDao
import app.zentalin.reports.domain.ReportRepository

interface ReportModule {

    val reportDao: ReportDao
    val reportRepository: ReportRepository

    val reportUtil: ReportUtil

}
