package app.zentalin.location.data

import android.content.Context
import app.zentalin.common.utils.Log
import app.zentalin.shared.domain.models.Location
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.LocationBias
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.tasks.await

/**
 * Place search through the Places SDK. Errors are logged and give no result, so the location
 * sheet falls back to the typed text.
 */
class PlacesService(private val context: Context) {

    private val placesClient: PlacesClient by lazy {
        // Places must be initialized before Places.createClient.
        if (!Places.isInitialized()) {
            Places.initializeWithNewPlacesApiEnabled(context.applicationContext, "YOUR_PLACES_API_KEY")
        }
        Places.createClient(context.applicationContext)
    }

    suspend fun findPredictions(searchText: String, locationBias: LocationBias?): List<PlacePrediction> {
        return try {
            val request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(locationBias)
                .setQuery(searchText)
                .build()
            placesClient.findAutocompletePredictions(request).await().autocompletePredictions.map { prediction ->
                val country = prediction.getSecondaryText(null).toString()
                // Drops the secondary line when it is just the device's country, and otherwise
                // strips a trailing ", <country>": "Paris, France" on a French device gives
                // "Paris".
                val address2 = if (country == Locale.getDefault().displayCountry) {
                    null
                } else {
                    country.replace(", " + Locale.getDefault().displayCountry, "").takeIf { it.isNotEmpty() }
                }
                PlacePrediction(prediction.placeId, prediction.getPrimaryText(null).toString(), address2)
            }
        } catch (e: Exception) {
            Log.e(e)
            emptyList()
        }
    }

    /**
     * The location of a prediction with its coordinates and the size of its viewport in meters.
     */
    suspend fun resolve(prediction: PlacePrediction): Location? {
        return try {
            val request = FetchPlaceRequest.builder(
                prediction.placeId,
                listOf(Place.Field.ID, Place.Field.LOCATION, Place.Field.VIEWPORT)
            ).build()
            val place = placesClient.fetchPlace(request).await().place
            val viewport = place.viewport?.let {
                meters(it.northeast.latitude, it.northeast.longitude, it.southwest.latitude, it.southwest.longitude)
            } ?: 0.0
            val latitude = place.location?.latitude ?: 0.0
            val longitude = place.location?.longitude ?: 0.0
            // Arguments are passed longitude before latitude.
            Location(prediction.address1, prediction.address2, longitude, latitude, viewport)
        } catch (e: Exception) {
            Log.e(e)
            null
        }
    }

    /**
     * Haversine distance using an equatorial radius of 6378.137 km, in meters.
     */
    private fun meters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = 6378.137 // Radius of earth in KM
        val dLat = lat2 * Math.PI / 180 - lat1 * Math.PI / 180
        val dLon = lon2 * Math.PI / 180 - lon1 * Math.PI / 180
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(lat1 * Math.PI / 180) * cos(lat2 * Math.PI / 180) *
                sin(dLon / 2) * sin(dLon / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return r * c * 1000
    }
}
