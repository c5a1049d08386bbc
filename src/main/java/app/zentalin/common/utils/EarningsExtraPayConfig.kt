/*
 * Holds one extra pay rule as nullable serializable fields, with accessors that replace nulls with
 * defaults. wageType reduces the three boolean flags to one WageType, and amountValueFormatted
 * combines that type with the parsed amount to build a display string through ViewUtil and
 * CalUtil.
 */
package app.zentalin.common.utils

import android.content.Context
import app.zentalin.R
import kotlinx.serialization.Serializable

/**
 * The two flags that default to null may be left out when decoding.
 */
@Serializable
data class EarningsExtraPayConfig(
    var title: String?,
    var amount: String?,
    var isPercentageAmount: Boolean?,
    var isPerShiftAmount: Boolean? = null,
    var isMultiplierAmount: Boolean? = null,
    var uuid: String?,
    var conditions: MutableList<EarningsExtraPayConditionConfig>?,
    var created: Double?,
    var useIndependently: Boolean?
) {
    fun titleValue(): String {
        return this.title ?: ""
    }

    /**
     * Parses the text amount; null gives 0.0, and non-numeric text throws NumberFormatException.
     */
    fun amountValue(): Double {
        return this.amount?.toDouble() ?: "0".toDouble()
    }

    /**
     * A per-hour amount of 12 gives "+ ", the formatted currency for 12, "/" and the hour symbol;
     * only the multiplier form has no plus sign.
     */
    fun amountValueFormatted(context: Context, currencySymbol: String?): String {
        if (this.wageType() == WageType.PERCENT) {
            return "+ ${ViewUtil.get(context).formatPercentage(this.amountValue())}"
        }
        if (this.wageType() == WageType.PER_SHIFT) {
            return "+ ${ViewUtil.get(context).formatCurrency(this.amountValue(), currencySymbol)}/${context.getString(R.string.Shift)}"
        }
        if (this.wageType() == WageType.MULTIPLIER) {
            return ViewUtil.get(context).formatMultiplier(this.amountValue())
        }
        return "+ ${ViewUtil.get(context).formatCurrency(this.amountValue(), currencySymbol)}/${CalUtil.get(context).durationHourSymbol()}"
    }

    /**
     * Flags are checked in a fixed order, so when per-shift and percent are both true, PER_SHIFT
     * wins; if all are null or false, the result is PER_HOUR.
     */
    fun wageType(): WageType {
        if (this.isPerShiftAmount == true) {
            return WageType.PER_SHIFT
        }
        if (this.isPercentageAmount == true) {
            return WageType.PERCENT
        }
        if (this.isMultiplierAmount == true) {
            return WageType.MULTIPLIER
        }
        return WageType.PER_HOUR
    }

    fun uuidValue(): String {
        return this.uuid ?: "_uuid_missing_"
    }

    fun createdValue(): Double {
        return this.created ?: "0".toDouble()
    }

    fun useIndependentlyValue(): Boolean {
        return this.useIndependently ?: false
    }
}
