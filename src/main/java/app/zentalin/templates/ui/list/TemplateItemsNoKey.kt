package app.zentalin.templates.ui.list

import app.zentalin.calendar.domain.models.Calendar

// Gives no content type for any job
internal object TemplateItemsNoKey : Function1<Calendar, Nothing?> {
    /**
     * Typed Nothing?, so null is the only possible result.
     */
    override fun invoke(job: Calendar): Nothing? = null
}
