/*
 * Recurrence choices, each with a fixed int from 0 (never) to 5 (custom).
 */
package app.zentalin.common.utils

public enum class RecurrenceType(private val value: Int) {
	never(0),
	weekly(1),
	two_weekly(2),
	monthly(3),
	yearly(4),
	custom(5);
	
	public companion object {}
}
