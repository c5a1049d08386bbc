/*
 * Exposes the location feature's places service, current-location provider and recent-locations
 * store as read-only properties.
 */
package app.zentalin.location.di

import app.zentalin.location.data.CurrentLocationProvider
import app.zentalin.location.data.PlacesService
import app.zentalin.location.data.RecentLocationsStore

interface LocationModule {
    val placesService: PlacesService
    val currentLocationProvider: CurrentLocationProvider
    val recentLocationsStore: RecentLocationsStore
}
