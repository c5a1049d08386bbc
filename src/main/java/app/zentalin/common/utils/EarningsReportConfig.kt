/*
 * Holds earnings report settings as nullable, serializable fields, and its read methods turn
 * missing or unrecognised values into defaults: sexagesimal format, hourly frequency, a "0"
 * duration, a 0.0 wage and an empty extra pay list. Wages and extra pay lists are stored in maps
 * keyed by the frequency's int value, and the update methods create those maps the first time they
 * are written. Wages are kept as strings and parsed back into Double on read.
 */
package app.zentalin.common.utils

import android.content.Context
import kotlinx.serialization.Serializable

@Serializable
data class EarningsReportConfig(

    private var allDayDuration: String? = null,

    var durationFormat: Int? = null,

    var paymentFrequency: Int? = null,

    private var paymentFrequencyWage: MutableMap<Int, String>? = null, //maps the value of ReportEarningsFrequency to the wage for this frequency

    var customPaymentConfig: MutableMap<String, Wage>? = null, //maps the template id to the custom payment configuration for this template

    var currencySymbol: String? = null,

    private var extraPayFrequencyConfig: MutableMap<Int, MutableList<EarningsExtraPayConfig>>? = null, //maps the value of ReportEarningsFrequency to the list of extra pay configurations for this frequency

    ){

    fun allDayDurationIntervall(context: Context): TimeInterval {

        var value = allDayDurationValue()

        if(durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL){
            value = ReportUtil.get(context).convertDecimalToSexagesimalString(value)
        }

        return TimeInterval(value.toDouble())
    }

    fun allDayDurationValue(): String{

        return allDayDuration ?: "0" // value for Sexagesimal format (hh:mm) is the same as for decimal format (hh.mm)
    }

    fun customPayment(templateUUID: String): Wage? {

        if(customPaymentConfig == null){
            return null
        }

        return customPaymentConfig!![templateUUID]
    }

    /**
     * A null durationFormat, or an int for which fromInt gives null, falls back to
     * TYPE_SEXAGESIMAL.
     */
    fun durationFormatValue(): ReportHoursResultFormat {

        var format: ReportHoursResultFormat? = null

        if(durationFormat != null) {
            format = ReportHoursResultFormat.fromInt(durationFormat!!)
        }

        if(format != null){
            return format
        }

        return ReportHoursResultFormat.TYPE_SEXAGESIMAL
    }
    
    /**
     * When nothing is stored, this returns a new empty list that is not put into the map, so
     * adding to it changes nothing; use updateExtraPayConfigValue to keep changes.
     */
    fun extraPayConfigValue(frequency: ReportEarningsFrequency): MutableList<EarningsExtraPayConfig> {

        if(extraPayFrequencyConfig == null){
            return ArrayList()
        }

        return extraPayFrequencyConfig!![frequency.value] ?: ArrayList()
    }
    /**
     * A null paymentFrequency, or an int for which fromInt gives null, falls back to TYPE_HOURLY.
     */
    fun paymentFrequencyValue(): ReportEarningsFrequency{

        var frequency: ReportEarningsFrequency? = null

        if(paymentFrequency != null) {
            frequency = ReportEarningsFrequency.fromInt(paymentFrequency!!)
        }

        if(frequency != null){
            return frequency
        }

        return ReportEarningsFrequency.TYPE_HOURLY
    }

    fun updateAllDayDurationValue(value: String){

        allDayDuration = value
    }

    fun updateExtraPayConfigValue(frequency: ReportEarningsFrequency, value: MutableList<EarningsExtraPayConfig>){

        if(extraPayFrequencyConfig == null){
            // A LinkedHashMap keeps frequencies in the order they were first added.
            extraPayFrequencyConfig = LinkedHashMap()
        }

        extraPayFrequencyConfig!![frequency.value] = value
    }

    fun updateWage(frequency: ReportEarningsFrequency, value: Double){

        if(paymentFrequencyWage == null){
            paymentFrequencyWage = LinkedHashMap()
        }

        // The Double is stored as its string form, so 12.5 is kept as "12.5", and wage() parses it
        // back.
        paymentFrequencyWage!![frequency.value] = value.toString()
    }

    /**
     * Gives 0.0 when the map or the entry for this frequency is missing.
     */
    fun wage(frequency: ReportEarningsFrequency): Double{

        var wageDouble: Double? = null

        if(paymentFrequencyWage != null){

            val wage = paymentFrequencyWage!![frequency.value]

            if (wage != null){

                wageDouble = wage.toDouble()
            }
        }

        return wageDouble ?: "0".toDouble()
    }
}
