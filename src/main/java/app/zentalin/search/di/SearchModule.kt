/*
 * Declares the search services, the optional event indexer and the UI state factory that search
 * code obtains from one module.
 */
package app.zentalin.search.di

import app.zentalin.search.data.EventSearchIndexer
import app.zentalin.search.domain.SearchService
import app.zentalin.search.ui.SearchUiStateFactory

/** Dependency graph slice for Zentalin event search. */
interface SearchModule {
    val zentalinSearchService: SearchService
    val externalSearchService: SearchService
    /**
     * Null when no indexer can be built.
     */
    val eventSearchIndexer: EventSearchIndexer?
    val uiStateFactory: SearchUiStateFactory
}
