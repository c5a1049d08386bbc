/*
 * Hands a list screen the repository's archived, non-deleted templates, built through a factory
 * that takes the repository from the app module.
 */
package app.zentalin.templates.ui.list

import androidx.lifecycle.ViewModel
import app.zentalin.main.di.AppModule
import app.zentalin.templates.domain.TemplateRepository

class TemplateArchiveListViewModel(
    templateRepository: TemplateRepository
) : ViewModel() {

    /**
     * Built once when the view model is constructed, so every reader of this property gets the
     * same object.
     */
    val templatesDataSource = templateRepository.observeTemplatesNotDeleted(onlyArchived = true)

    object Factory {
        fun create(appModule: AppModule): TemplateArchiveListViewModel {
            return TemplateArchiveListViewModel(
                templateRepository = appModule.templateModule.templateRepository
            )
        }
    }

}
