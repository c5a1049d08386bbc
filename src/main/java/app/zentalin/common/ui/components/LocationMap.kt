/*
 * Draws a small, non-interactive Google Map centred on a Location with a single marker. It can
 * first show a skeleton placeholder for a short delay before the map loads. Once the map is ready,
 * the camera is fitted to a square around the point sized by the location's viewport. A
 * transparent layer stacked over the map catches taps and, when enabled, hands the location text
 * to the Google Maps app.
 */
package app.zentalin.common.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.core.net.toUri
import app.zentalin.R
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.locationText
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.SphericalUtil
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapEffect
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapType
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import kotlinx.coroutines.delay

@Composable
fun LocationMap(location: Location, openInMapsOnClick: Boolean, modifier: Modifier = Modifier, delayLoad: Boolean = false) {
    // Keyed on location so the LatLng is rebuilt only when the location changes, which keeps the
    // marker state keyed on it stable across recompositions.
    val latLng = remember(location) { LatLng(location.latitude, location.longitude) }

    if (LocalInspectionMode.current) { // In preview mode just display a colored area
        Box(modifier = modifier.background(color = Color.Magenta))
        return
    }

    // Delay maps loading for a moment
    var loadMap by remember { mutableStateOf(!delayLoad) }

    // Keyed on Unit, so this runs once while the composable stays in the composition. When
    // delayLoad is false, loadMap already starts true and the effect does nothing.
    LaunchedEffect(Unit) {
        if (!loadMap) {
            delay(350)
            loadMap = true
        }
    }

    val context = LocalContext.current
    // Starts at zoom 10 on the point and survives configuration changes through the saver.
    // MapEffect below then moves the camera to its real framing.
    val cameraPositionState = rememberSaveable(saver = CameraPositionState.Saver) {
        CameraPositionState().apply {
            position = CameraPosition.fromLatLngZoom(latLng, 10f)
        }
    }
    val isDarkMode = isSystemInDarkTheme()
    // Night styling is chosen from the system theme at the time this is first remembered. The
    // block is recomputed only when location changes.
    val mapProperties = remember(location) {
        MapProperties(
            isIndoorEnabled = false,
            isMyLocationEnabled = false,
            isTrafficEnabled = false,
            mapStyleOptions = if (isDarkMode) MapStyleOptions.loadRawResourceStyle(
                context,
                R.raw.mapstyle_night
            ) else null,
            mapType = MapType.NORMAL,
        )
    }

    // Every gesture and control is turned off, so the map cannot be panned or zoomed and only the
    // overlay below reacts to touch.
    val mapUiSettings = remember(location) {
        MapUiSettings(
            indoorLevelPickerEnabled = false,
            myLocationButtonEnabled = false,
            zoomControlsEnabled = false,
            mapToolbarEnabled = false,
            zoomGesturesEnabled = false,
            compassEnabled = false,
            rotationGesturesEnabled = false,
            scrollGesturesEnabled = false,
            scrollGesturesEnabledDuringRotateOrZoom = false,
            tiltGesturesEnabled = false,
        )
    }

    Box {
        if (loadMap) {
            Box(modifier = modifier) {
                GoogleMap(
                    cameraPositionState = cameraPositionState,
                    googleMapOptionsFactory = {
                        GoogleMapOptions()
                            .zoomControlsEnabled(false)
                            .mapToolbarEnabled(false)
                            .compassEnabled(false)
                            .liteMode(true)
                    },
                    properties = mapProperties,
                    uiSettings = mapUiSettings

                ) {
                    // Remembered per latLng, so a new location creates a fresh marker state at the
                    // new position.
                    val markerState = remember(latLng) { MarkerState(position = latLng) }
                    Marker(
                        state = markerState
                    )

                    // Runs with the native map object and runs again when location changes, so the
                    // camera follows the newest location.
                    MapEffect(location) { map ->
                        val bounds = run {
                            // A viewport of 0.0 means there is no area to frame. The camera is
                            // then only centred, and the current zoom is kept.
                            if (location.viewport == 0.0) return@run null

                            // Offsets the point by viewport metres in each compass direction. For
                            // example, a viewport of 1000 gives points 1 km north, east, south and
                            // west, so the bounds form a box about 2 km across.
                            LatLngBounds.builder()
                                .include(
                                    SphericalUtil.computeOffset(
                                        latLng,
                                        location.viewport,
                                        0.0
                                    )
                                ) // North
                                .include(
                                    SphericalUtil.computeOffset(
                                        latLng,
                                        location.viewport,
                                        90.0
                                    )
                                ) // East
                                .include(
                                    SphericalUtil.computeOffset(
                                        latLng,
                                        location.viewport,
                                        180.0
                                    )
                                ) // South
                                .include(
                                    SphericalUtil.computeOffset(
                                        latLng,
                                        location.viewport,
                                        270.0
                                    )
                                ) // West
                                .build()
                        }

                        if (bounds != null) {
                            try {
                                // newLatLngBounds with padding 0 needs the map view to have a size
                                // already. It throws IllegalStateException if layout has not
                                // happened yet.
                                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))
                            } catch (_: IllegalStateException) {
                                // If fitting the bounds fails, the camera falls back to centring
                                // on the point with the zoom it already has.
                                map.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                            }
                        } else {
                            map.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                        }
                    }
                }
            }
        } else {
            // The placeholder uses the same modifier, so it takes the map's size until the delay
            // ends.
            SkeletonLoadingBox(modifier)
        }

        // transparent Box over the map that handles taps
        Box(modifier = modifier.clickable(
            enabled = true,
            onClick = {
                // Open in external maps application
                if (openInMapsOnClick) {
                    // Uses a geo URI with 0,0 coordinates and a search query. The maps app then
                    // searches the encoded location text instead of plotting raw coordinates.
                    val mapIntentUri = "geo:0,0?q=" + Uri.encode(location.locationText())
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        mapIntentUri.toUri()
                    )
                    // Pins the intent to the Google Maps app. If that app cannot handle it,
                    // resolveActivity returns null and the tap does nothing.
                    intent.setPackage("com.google.android.apps.maps")
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    }
                }
            }
        ))
    }
}
