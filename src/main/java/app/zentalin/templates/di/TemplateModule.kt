/*
 * Declares the template feature's dependencies, so consumers get data access, the domain service
 * and the title helpers through this interface without knowing how they are built.
 */
package app.zentalin.templates.di

import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.domain.TemplateService
import app.zentalin.templates.domain.TitleAbbreviationResolver
import app.zentalin.templates.domain.TitleSuggestionsProvider

interface TemplateModule {
    val templateDao: TemplateDao
    val templateRepository: TemplateRepository
    val templateService: TemplateService
    val titleSuggestionsProvider: TitleSuggestionsProvider
    val titleAbbreviationResolver: TitleAbbreviationResolver
}
