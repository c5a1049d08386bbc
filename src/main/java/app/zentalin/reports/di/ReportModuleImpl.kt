/*
 * Wires the report feature from the shared app module. The DAO is fetched as soon as the module is
 * built. The report utility and the repository are created lazily on first access and reused after
 * that.
 */
package app.zentalin.reports.di

import app.zentalin.common.utils.ReportUtil
import app.zentalin.main.di.AppModule
import app.zentalin.reports.data.ReportRepositoryImpl
import app.zentalin.reports.data.db.ReportDao
import app.zentalin.reports.domain.ReportRepository

class ReportModuleImpl(appModule: AppModule) : ReportModule {

    override val reportUtil by lazy { ReportUtil(appModule.context) }

    override val reportDao: ReportDao = appModule.database.reportDao()
    override val reportRepository: ReportRepository by lazy {
        ReportRepositoryImpl(
            reportDao = reportDao,
            reportUtil = reportUtil,
            dataChangeDelegator = appModule.dataChangeDelegator,
            withTransaction = appModule.withTransaction
        )
    }
}
