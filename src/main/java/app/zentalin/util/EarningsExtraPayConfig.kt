/*
 * Holds one serializable, mutable extra-pay rule: its title, an amount kept as text, two flags
 * that choose how the amount applies, an identifier, a list of conditions, a creation value and a
 * flag for independent use. The *Value helpers give each nullable field a fallback, so callers
 * need not check for null. wageType derives the pay kind from the two flags, and
 * amountValueFormatted uses that kind to render the amount with a matching suffix. Equality and
 * hashing cover all eight properties.
 */
package app.zentalin.util

import android.content.Context
import app.zentalin.R
import kotlinx.serialization.Serializable

@Serializable
class EarningsExtraPayConfig(
    var title: String?,
    var amount: String?,
    var isPercentageAmount: Boolean?, // false=currency amount, true=percentage
    var isPerShiftAmount: Boolean? = null, // null/false=per hour, true=per entire shift
    var uuid: String?,
    var conditions: List<EarningsExtraPayConditionConfig>?,
    var created: Double?,
    var useIndependently: Boolean?,
) {

    fun titleValue(): String {
        return title ?: ""
    }

    fun amountValue(): Double {
        return (amount ?: "0").toDouble()
    }

    fun uuidValue(): String {
        return uuid ?: "_uuid_missing_"
    }

    fun createdValue(): Double {
        return created ?: "0".toDouble()
    }

    fun amountValueFormatted(context: Context, currencySymbol: String?): String {
        return if (this.wageType() == WageType.PERCENT)
            ViewUtil.get(context).formatPercentage(amountValue())
        else if (this.wageType() == WageType.PER_SHIFT)
            // For example, amount "12.5" gives the formatted currency, then "/", then the Shift
            // string.
            ViewUtil.get(context).formatCurrency(amountValue(), currencySymbol) + "/" + context.getString(R.string.Shift)
        else
            ViewUtil.get(context).formatCurrency(amountValue(), currencySymbol) + "/" + CalUtil.get(context).durationHourSymbol()
    }

    fun wageType(): WageType {
        // The per-shift flag is checked first, so when both flags are true the result is
        // PER_SHIFT. Null or false in both flags gives PER_HOUR.
        return if (isPerShiftAmount == true)
            WageType.PER_SHIFT
        else if (isPercentageAmount == true)
            WageType.PERCENT
        else
            WageType.PER_HOUR
    }

    fun useIndependentlyValue(): Boolean {
        return useIndependently ?: false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EarningsExtraPayConfig) return false

        if (title != other.title) return false
        if (amount != other.amount) return false
        if (isPercentageAmount != other.isPercentageAmount) return false
        if (isPerShiftAmount != other.isPerShiftAmount) return false
        if (uuid != other.uuid) return false
        // Lists are compared element by element, so this relies on the equals of the condition
        // type.
        if (conditions != other.conditions) return false
        if (created != other.created) return false
        if (useIndependently != other.useIndependently) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the same properties as equals in the same order, multiplying by 31 at each step.
        // Null properties add 0, so objects that are equal get equal hashes.
        var result = title?.hashCode() ?: 0
        result = 31 * result + (amount?.hashCode() ?: 0)
        result = 31 * result + (isPercentageAmount?.hashCode() ?: 0)
        result = 31 * result + (isPerShiftAmount?.hashCode() ?: 0)
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + (conditions?.hashCode() ?: 0)
        result = 31 * result + (created?.hashCode() ?: 0)
        result = 31 * result + (useIndependently?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EarningsExtraPayConfig(title=" + title + ", amount=" + amount + ", isPercentageAmount=" +
            isPercentageAmount + ", isPerShiftAmount=" + isPerShiftAmount + ", uuid=" + uuid + ", conditions=" +
            conditions + ", created=" + created + ", useIndependently=" + useIndependently + ")"
    }

}
