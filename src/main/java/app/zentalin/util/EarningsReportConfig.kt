/*
 * Holds serializable earnings-report settings: an all-day duration, duration format, payment
 * frequency, per-frequency wages, per-template custom wages, a currency symbol and per-frequency
 * extra-pay rules. Nullable fields are read through accessors that supply defaults. Map fields are
 * created on first update, so a default-built or freshly deserialized instance needs no setup.
 */
package app.zentalin.util

import android.content.Context
import kotlinx.serialization.Serializable

@Serializable
data class EarningsReportConfig(
    private var allDayDuration: String? = null,
    var durationFormat: Int? = null,
    var paymentFrequency: Int? = null,
    private var paymentFrequencyWage: MutableMap<Int, String>? = null,
    var customPaymentConfig: MutableMap<String, Wage>? = null,
    var currencySymbol: String? = null,
    private var extraPayFrequencyConfig: MutableMap<Int, MutableList<EarningsExtraPayConfig>>? = null,
) {
    fun extraPayConfigValue(frequency: ReportEarningsFrequency): List<EarningsExtraPayConfig> {
        // A missing map or missing entry yields a new empty list, not one stored in the config.
        return extraPayFrequencyConfig?.get(frequency.value) ?: mutableListOf()
    }

    fun updateExtraPayConfigValue(
        frequency: ReportEarningsFrequency,
        value: MutableList<EarningsExtraPayConfig>
    ) {
        if (extraPayFrequencyConfig == null) {
            extraPayFrequencyConfig = mutableMapOf()
        }
        // The check above makes the map non-null here; a second call for the same frequency
        // replaces the earlier list.
        extraPayFrequencyConfig!![frequency.value] = value
    }

    fun paymentFrequencyValue(): ReportEarningsFrequency {
        return paymentFrequency?.let { ReportEarningsFrequency.fromInt(it) } ?: ReportEarningsFrequency.TYPE_HOURLY
    }

    fun updateWage(frequency: ReportEarningsFrequency, value: Double) {
        if (paymentFrequencyWage == null) {
            paymentFrequencyWage = mutableMapOf()
        }
        // Wages are kept as strings keyed by the frequency's Int value: 12.5 is stored as "12.5",
        // which wage() parses back to 12.5.
        paymentFrequencyWage!![frequency.value] = value.toString()
    }

    fun wage(frequency: ReportEarningsFrequency): Double {
        return paymentFrequencyWage?.get(frequency.value)?.toDouble() ?: "0".toDouble()
    }

    fun allDayDurationValue(): String {
        return allDayDuration ?: "0"
    }

    fun updateAllDayDurationValue(value: String) {
        allDayDuration = value
    }

    fun durationFormatValue(): ReportHoursResultFormat {
        // If fromInt returns null for the stored code, the !! throws.
        return durationFormat?.let { ReportHoursResultFormat.fromInt(it)!! }
            ?: ReportHoursResultFormat.TYPE_SEXAGESIMAL
    }

    fun allDayDurationIntervall(context: Context): TimeInterval {
        var durationValue = allDayDurationValue()

        // Decimal durations are stored as decimal strings and need converting before parsing
        if (this.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
            durationValue = ReportUtil.get(context).convertDecimalToSexagesimalString(durationValue)
        }

        var durationDecimal = durationValue.toDouble()
        return TimeInterval(durationDecimal)
    }

    fun customPayment(templateUUID: String): Wage? {
        return customPaymentConfig?.get(templateUUID)
    }
}
