/*
 * Saves the loaded template as not archived, then triggers back navigation on the main thread once
 * the update has returned.
 */
package app.zentalin.templates.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateTemplateAndGoBack(activity: EditTemplateActivity) {
    // databaseTemplate must be non-null, or !! throws NullPointerException.
    activity.templateRepository.updateTemplate(activity.databaseTemplate!!.copy(archived = false))
    withContext(Dispatchers.Main) {
        activity.onBackPressedDispatcher.onBackPressed()
    }
}
