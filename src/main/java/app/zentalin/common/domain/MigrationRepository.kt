/*
 * Checks synchronously whether migration is needed; migrate suspends and returns a Result.
 */
package app.zentalin.common.domain

interface MigrationRepository {
    suspend fun migrate(): Result<Unit>

    fun isMigrationNeeded(): Boolean
}
