/*
 * Holds migration progress and error, the error driving which view shows.
 */
package app.zentalin.common.ui.realmmigration

data class RealmMigrationScreenUiState(
    val migrationInProgress: Boolean = false,
    val migrationError: Throwable? = null,
)
