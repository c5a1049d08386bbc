/*
 * Builds each search dependency from AppModule lazily, on first access, and keeps that instance
 * afterwards. The event search index exists only when AndroidFeatures.platformAppSearch() is true.
 * The indexer and the Zentalin search service both read the same lazily built index.
 */
package app.zentalin.search.di

import app.zentalin.common.utils.AndroidFeatures
import app.zentalin.main.di.AppModule
import app.zentalin.search.data.EventSearchIndex
import app.zentalin.search.data.EventSearchIndexer
import app.zentalin.search.data.ExternalSearchService
import app.zentalin.search.data.ZentalinSearchService
import app.zentalin.search.domain.SearchService
import app.zentalin.search.ui.SearchUiStateFactory

/** Manual DI composition for shift and event search. */
class SearchModuleImpl(private val appModule: AppModule) : SearchModule {

    /**
     * Shared by the indexer and the Zentalin search service; stays null without platform AppSearch
     * support.
     */
    val eventSearchIndex by lazy {
        if (AndroidFeatures.platformAppSearch()) EventSearchIndex(appModule.context) else null
    }

    override val eventSearchIndexer by lazy {
        val index = eventSearchIndex
        // If either check fails, the indexer is null, which SearchModule allows.
        if (!AndroidFeatures.platformAppSearch() || index == null) return@lazy null
        EventSearchIndexer(
            index = index,
            eventRepository = appModule.eventModule.zentalinEventRepository,
            dataChangeDelegator = appModule.dataChangeDelegator,
            prefs = appModule.preferences,
            appScope = appModule.coroutineScope
        )
    }

    /**
     * The index is passed even when null, so this service is built in every case.
     */
    override val zentalinSearchService: SearchService by lazy {
        ZentalinSearchService(
            index = eventSearchIndex,
            eventRepository = appModule.eventModule.zentalinEventRepository,
            recurrenceUtil = appModule.recurrenceUtil
        )
    }

    override val externalSearchService: SearchService by lazy {
        ExternalSearchService(androidEventRepository = appModule.eventModule.androidEventRepository)
    }

    override val uiStateFactory by lazy {
        SearchUiStateFactory(context = appModule.context)
    }
}
