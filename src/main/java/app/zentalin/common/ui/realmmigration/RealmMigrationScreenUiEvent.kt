package app.zentalin.common.ui.realmmigration

import android.app.Activity

/**
 * Events the migration screen sends to [RealmMigrationViewModel.handleUiEvent].
 */
sealed interface RealmMigrationScreenUiEvent {
    data class SendErrorReport(val activity: Activity) : RealmMigrationScreenUiEvent
}
