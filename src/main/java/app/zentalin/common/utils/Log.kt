/*
 * Static logging wrappers around android.util.Log that use one fixed tag, plus a timing pair. Call
 * performanceStart first and pass its wall-clock millisecond value to performance, which logs the
 * elapsed time under a separate tag.
 */
package app.zentalin.common.utils

abstract class Log {

    companion object {
        private const val tag = "superd"
        fun d(message: String) {
            android.util.Log.d(tag, message)
        }
        fun d(e: Throwable?) {
            // When e is null, both sides of the elvis give way to null.toString(), so the text
            // logged is "null".
            android.util.Log.d(tag, e?.message ?: e.toString())
        }

        fun w(message: String) {
            android.util.Log.w(tag, message)
        }
        fun e(message: String) {
            android.util.Log.e(tag, message)
        }
        fun e(e: Throwable) {
            android.util.Log.e(tag, e.message, e)
        }
        fun e(message: String, e: Throwable?) {
            android.util.Log.e(tag, message, e)
        }

        private const val perfTag = "performance"
        fun performanceStart(): Long {
            return System.currentTimeMillis()
        }
        private fun performanceMessage(message: String, startTime: Long): String {
            // Clamped to zero in case the wall clock moves backwards between the two calls.
            val diff = (System.currentTimeMillis() - startTime).coerceAtLeast(0)
            // An elapsed time of 1 ms prints as "1.0 ms" and 15 ms prints as "15 ms".
            val format = if (diff < 2) "%.1f" else "%.0f"
            return "$message: ${String.format(format, diff.toDouble())} ms"
        }
        fun performance(message: String, startTime: Long) {
            android.util.Log.d(perfTag, performanceMessage(message, startTime))
        }

    }
}
