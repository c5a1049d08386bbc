/*
 * Rethrows CancellationException so that broad catch blocks do not swallow coroutine cancellation.
 */
package app.zentalin.common.data.rest

import java.util.concurrent.CancellationException

fun Exception.ensureCancellation() {
    if (this is CancellationException) throw this
}
