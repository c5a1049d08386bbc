/*
 * Declares one operation that cancels all WorkManager work carrying a given tag.
 */
package app.zentalin.notification.domain.contracts

/**
 * Abstracts WorkManager
 */
interface WorkManagerContract {
    fun cancelAllWorkByTag(tag: String)
}
