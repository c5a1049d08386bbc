/*
 * Builds each location dependency lazily from the app module's context and Gson, creating it on
 * first access and reusing it afterwards.
 */
package app.zentalin.location.di

import app.zentalin.location.data.CurrentLocationProvider
import app.zentalin.location.data.PlacesService
import app.zentalin.location.data.RecentLocationsStore
import app.zentalin.main.di.AppModule

class LocationModuleImpl(
    private val appModule: AppModule,
) : LocationModule {
    override val placesService: PlacesService by lazy { PlacesService(appModule.context) }
    override val currentLocationProvider: CurrentLocationProvider by lazy { CurrentLocationProvider(appModule.context) }
    /**
     * Callers that go through this module share one store, and with it one mutex.
     */
    override val recentLocationsStore: RecentLocationsStore by lazy { RecentLocationsStore(appModule.context, appModule.gson) }
}
