/*
 * Applies the choices made during onboarding. It writes profession, source, calendar theme and
 * view modes to preferences, creates one report per selected report, and reports completion to
 * analytics. The work runs as a coroutine launched on the injected scope, and a flag lets an
 * instance do it at most once. Earnings and overtime reports are created first; their decoded
 * config is then adjusted, re-encoded and saved back through the repository. setRegularHours turns
 * a weekly hour total into per-weekday second counts for the overtime config.
 */
package app.zentalin.onboarding.domain

import app.zentalin.common.analytics.domain.AnalyticsManager
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ReportEarningsFrequency
import app.zentalin.common.utils.ReportType
import app.zentalin.common.utils.ReportUtil
import app.zentalin.onboarding.ui.OnboardingEarningsInterval
import app.zentalin.onboarding.ui.OnboardingUiState
import app.zentalin.reports.domain.ReportRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.ceil

class ConfigureAppUseCase(
    private val appScope: CoroutineScope,
    private val reportRepository: ReportRepository,
    private val reportUtil: ReportUtil,
    private val prefs: Preferences,
    private val analyticsManager: AnalyticsManager,
) {
    /**
     * Set at the start of the first run and not cleared in this class, so later invocations on the
     * same instance return without doing anything.
     */
    private var running = false

    /**
     * Returns the Job from appScope.launch. The body runs asynchronously, so preferences and
     * reports need not be written yet when this returns.
     */
    operator fun invoke(uiStateCopy: OnboardingUiState) = appScope.launch {
        if (running) return@launch

        running = true

        // Store profession
        prefs.userProfession = uiStateCopy.selectedProfessions.firstOrNull()?.id ?: ""
        // A null custom profession is stored as an empty string, matching the empty fallback used
        // when no profession is selected.
        prefs.userCustomProfession = uiStateCopy.customProfession ?: ""

        // Store source
        prefs.userSource = uiStateCopy.selectedSources.firstOrNull()?.id ?: ""

        // Store shift calendar theme (pastel colors by default)
        prefs.pastelTheme = uiStateCopy.selectedShiftThemes.firstOrNull()?.usePastelColors ?: true

        // Create the selected reports
        uiStateCopy.selectedReports.forEach { report ->
            when (report.type) {
                ReportType.earnings -> {
                    // Any interval value other than Hourly is saved as monthly.
                    val interval = if (uiStateCopy.earningsInterval == OnboardingEarningsInterval.Hourly) {
                        ReportEarningsFrequency.TYPE_HOURLY
                    } else {
                        ReportEarningsFrequency.TYPE_MONTHLY
                    }
                    val earnings = uiStateCopy.earnings?.toDoubleOrNull() ?: 0.0
                    val earningsReport = reportRepository.createReport(ReportType.earnings, true)
                    val config = reportUtil.decodeEarningsReportConfig(earningsReport.config)
                    // With no wage, the decoded config keeps its own frequency and wage, but it is
                    // still re-encoded and saved below.
                    if (earnings != 0.0) {
                        config.paymentFrequency = interval.value
                        config.updateWage(interval, earnings)
                    }
                    reportRepository.updateReportConfig(earningsReport, reportUtil.encodeEarningsReportConfig(config))
                }

                ReportType.hours -> {
                    reportRepository.createReport(ReportType.hours, true)
                }

                ReportType.overtime -> {
                    val hoursPerWeek = uiStateCopy.hoursPerWeek
                    val overtimeReport = reportRepository.createReport(ReportType.overtime, true)
                    val config = reportUtil.decodeOvertimeReportConfig(overtimeReport.config)
                    // Copies the decoded map, or starts an empty one, and puts that map back on
                    // the config before filling it, so the entries written by setRegularHours are
                    // what gets encoded.
                    val regularHours = config.regularHoursDays?.toMutableMap() ?: mutableMapOf()
                    config.regularHoursDays = regularHours
                    setRegularHours(hoursPerWeek, regularHours)
                    reportRepository.updateReportConfig(overtimeReport, reportUtil.encodeOvertimeReportConfig(config))
                }

                ReportType.count -> {
                    reportRepository.createReport(ReportType.count, true)
                }
            }
        }

        // Store view mode preferences
        uiStateCopy.selectedViewModes.firstOrNull()?.let { viewMode ->
            prefs.viewMode1 = viewMode.viewMode1.id
            prefs.viewMode2 = viewMode.viewMode2.id
        }

        // Track completion
        analyticsManager.trackOnboardingCompleted(prefs.lastPurchasedProductId.takeIf { it.isNotEmpty() })
    }

    // Spreads the weekly hours over Monday to Friday, stored as seconds per day
    fun setRegularHours(totalHours: Float, config: MutableMap<Int, String>) {
        // The general formula below would give each of these totals a negative Friday, so they get
        // fixed splits instead. For example, 5.5 would give 1.5 hours per day and 5.5 - 6 = -0.5
        // hours on Friday; here it becomes 1.5 h Monday to Wednesday and 1 h Thursday.
        if (totalHours == 5.5f) {
            config[CalUtil.MONDAY] = (90 * 60).toString()
            config[CalUtil.TUESDAY] = (90 * 60).toString()
            config[CalUtil.WEDNESDAY] = (90 * 60).toString()
            config[CalUtil.THURSDAY] = (60 * 60).toString()
            config[CalUtil.FRIDAY] = (0).toString()
        } else if (totalHours == 3.5f) {
            config[CalUtil.MONDAY] = (60 * 60).toString()
            config[CalUtil.TUESDAY] = (60 * 60).toString()
            config[CalUtil.WEDNESDAY] = (60 * 60).toString()
            config[CalUtil.THURSDAY] = (30 * 60).toString()
            config[CalUtil.FRIDAY] = (0).toString()
        } else if (totalHours == 3.0f) {
            config[CalUtil.MONDAY] = (60 * 60).toString()
            config[CalUtil.TUESDAY] = (60 * 60).toString()
            config[CalUtil.WEDNESDAY] = (60 * 60).toString()
            config[CalUtil.THURSDAY] = (0).toString()
            config[CalUtil.FRIDAY] = (0).toString()
        } else if (totalHours == 1.5f) {
            config[CalUtil.MONDAY] = (30 * 60).toString()
            config[CalUtil.TUESDAY] = (30 * 60).toString()
            config[CalUtil.WEDNESDAY] = (30 * 60).toString()
            config[CalUtil.THURSDAY] = (0).toString()
            config[CalUtil.FRIDAY] = (0).toString()
        } else if (totalHours == 1.0f) {
            config[CalUtil.MONDAY] = (30 * 60).toString()
            config[CalUtil.TUESDAY] = (30 * 60).toString()
            config[CalUtil.WEDNESDAY] = (0).toString()
            config[CalUtil.THURSDAY] = (0).toString()
            config[CalUtil.FRIDAY] = (0).toString()
        } else if (totalHours == 0.5f) {
            config[CalUtil.MONDAY] = (30 * 60).toString()
            config[CalUtil.TUESDAY] = (0).toString()
            config[CalUtil.WEDNESDAY] = (0).toString()
            config[CalUtil.THURSDAY] = (0).toString()
            config[CalUtil.FRIDAY] = (0).toString()
        } else {
            // Hours per day for Monday to Thursday are the even split rounded up to the next half
            // hour; for example, 38 h gives 38 / 5 * 2 = 15.2, ceil 16, halved to 8.
            val daysFract = ceil(totalHours.toDouble() / 5 * 2) / 2
            val monSeconds = (60 * 60 * daysFract).toInt()
            // Friday takes the remainder, truncated to whole seconds: for 38 h that is 38 - 4 * 8
            // = 6 h, or 21600 s, while 40 h gives 8 h on every day.
            val friSeconds = (60 * 60 * (totalHours - (4 * daysFract))).toInt()
            config[CalUtil.MONDAY] = monSeconds.toString()
            config[CalUtil.TUESDAY] = monSeconds.toString()
            config[CalUtil.WEDNESDAY] = monSeconds.toString()
            config[CalUtil.THURSDAY] = monSeconds.toString()
            config[CalUtil.FRIDAY] = friSeconds.toString()
        }
    }
}
