/*
 * REST shape of a break, with start and duration as numbers.
 */
package app.zentalin.shared.data.rest

data class BreakJson(
    val uuid: String,
    val start: Double,
    val duration: Double,
    val workTime: Boolean,
)
