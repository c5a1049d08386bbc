package app.zentalin.location.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.zentalin.common.utils.Log
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.LocationBias
import com.google.android.libraries.places.api.model.RectangularBounds
import kotlinx.coroutines.tasks.await

/**
 * The device's last known position as a bias for place searches. Without the coarse location
 * permission or a cached fix there is no bias.
 */
class CurrentLocationProvider(private val context: Context) {

    suspend fun locationBias(): LocationBias? {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        return try {
            val location = LocationServices.getFusedLocationProviderClient(context).lastLocation.await()
                ?: return null
            val coords = LatLng(location.latitude, location.longitude)
            // Zero-area bounds around the fix.
            RectangularBounds.newInstance(coords, coords)
        } catch (e: Exception) {
            Log.e(e)
            null
        }
    }
}
