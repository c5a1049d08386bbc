package app.zentalin.templates.ui.edit

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.isDefault
import kotlinx.coroutines.flow.update

internal class SetDefaultCalendar(
    private val model:EditTemplateViewModel
) {

    // Switches the template to the default calendar when its own calendar is not in the list.
    suspend operator fun invoke(list:List<Calendar>){
        // An empty list never returns here, so it always falls through to the default lookup.
        if(list.isNotEmpty() && list.any { cal -> cal.calendarId == model.editingTemplate.value.calendar.calendarId }) return

        // The list must hold a calendar marked default, because first{} throws otherwise.
        model.editingTemplate.update { current -> current.copy(calendar = list.first{it.isDefault()}) }
    }

}
