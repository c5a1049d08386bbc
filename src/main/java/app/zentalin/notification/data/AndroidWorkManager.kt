/*
 * Adapts the platform WorkManager to the app's WorkManagerContract, passing tag-based cancellation
 * straight through to the wrapped instance.
 */
package app.zentalin.notification.data

import androidx.work.WorkManager
import app.zentalin.notification.domain.contracts.WorkManagerContract

class AndroidWorkManager(
    private val realWorkManager: WorkManager,
) : WorkManagerContract {

    override fun cancelAllWorkByTag(tag: String) {
        realWorkManager.cancelAllWorkByTag(tag)
    }
}
