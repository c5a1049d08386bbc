/*
 * Builds the template dependencies from an AppModule, which supplies the database, the calendar
 * and event modules, the context and the preferences. The DAO is fetched when the module is
 * constructed. Every other member is created lazily on first access and then reused. Reading
 * templateService for the first time also creates templateRepository, since the service is built
 * from it.
 */
package app.zentalin.templates.di

import app.zentalin.main.di.AppModule
import app.zentalin.templates.data.TemplateRepositoryImpl
import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.domain.TemplateService
import app.zentalin.templates.domain.TitleAbbreviationResolver
import app.zentalin.templates.domain.TitleSuggestionsProvider

class TemplateModuleImpl(
    private val appModule: AppModule,
) : TemplateModule {
    /**
     * Evaluated in the constructor, so appModule.database must already be usable when this module
     * is created.
     */
    override val templateDao: TemplateDao = appModule.database.templateDao()

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still create only one
     * repository.
     */
    override val templateRepository: TemplateRepository by lazy {
        TemplateRepositoryImpl(
            templateDao = templateDao,
            calendarDao = appModule.calendarModule.ownCalendarDao,
            eventDao = appModule.eventModule.eventDao,
            withTransaction = appModule.withTransaction,
            dataChangeDelegator = appModule.dataChangeDelegator,
        )
    }

    override val templateService: TemplateService by lazy {
        TemplateService(
            templateRepository = templateRepository,
            zentalinEventRepository = appModule.eventModule.zentalinEventRepository,
            calendarRepository = appModule.calendarModule.calendarRepository,
            resources = appModule.context.resources,
        )
    }

    override val titleSuggestionsProvider: TitleSuggestionsProvider by lazy {
        TitleSuggestionsProvider(appModule.context, appModule.preferences)
    }

    override val titleAbbreviationResolver: TitleAbbreviationResolver by lazy {
        TitleAbbreviationResolver(appModule.context)
    }
}
