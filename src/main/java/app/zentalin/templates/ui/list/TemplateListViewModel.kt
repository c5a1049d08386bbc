/*
 * Holds a template data source for the list tab, built from the app module's template repository.
 */
package app.zentalin.templates.ui.list

import androidx.lifecycle.ViewModel

import app.zentalin.main.di.AppModule
import app.zentalin.templates.domain.TemplateRepository

class TemplateListViewModel(templateRepository: TemplateRepository) : ViewModel() {
    /**
     * This is requested once at construction, so every recomposition of the tab reads the same
     * source object.
     */
    val templatesDataSource = templateRepository.observeTemplatesNotDeleted(false)

    object Factory {
        fun create(appModule: AppModule): TemplateListViewModel {
            return TemplateListViewModel(appModule.templateModule.templateRepository)
        }
    }
}
