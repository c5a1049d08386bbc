/*
 * Mutable kotlinx-serializable holder of three nullable settings; any may be null.
 */
package app.zentalin.common.utils

import kotlinx.serialization.Serializable

@Serializable
class EarningsExtraPayOvertimeConfig(
    var range: Int?,
    var hours: String?,
    var blendedRate: Boolean?,
)
