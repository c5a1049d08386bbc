/*
 * Keeps a most-recent-first list of at most 20 locations in a JSON file under the app's files
 * directory. Each public call switches to the IO dispatcher and holds one mutex, so reads and
 * rewrites of the file never overlap within one store instance. The private read turns the file
 * into locations, add rewrites the whole file, and clear deletes it.
 */
package app.zentalin.location.data

import android.content.Context
import app.zentalin.common.utils.Log
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.locationText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class RecentLocationsStore(
    context: Context,
    private val gson: Gson,
) {
    private val file = File(context.filesDir, "recent_locations.json")
    /**
     * Without this lock, two concurrent adds could each read the same old list and the later write
     * would drop the other's entry.
     */
    private val mutex = Mutex()

    suspend fun load(): List<Location> = withContext(Dispatchers.IO) {
        mutex.withLock { read() }
    }

    suspend fun add(location: Location): List<Location> = withContext(Dispatchers.IO) {
        mutex.withLock {
            val normalizedText = location.locationText()
            // The new location goes first and earlier entries with equal locationText are removed.
            // For example, [A, B, C] plus a B' matching B gives [B', A, C]. With 20 stored and no
            // match, the last entry is dropped.
            val locations = listOf(location)
                .plus(read().filterNot { it.locationText() == normalizedText })
                .take(MAX_RECENT_LOCATIONS)
            // Write errors are not caught here and reach the caller, unlike read failures.
            file.writeText(gson.toJson(locations.map { it.toJson() }))
            locations
        }
    }

    /**
     * Returns false when there was no file to delete or the delete failed.
     */
    suspend fun clear(): Boolean = withContext(Dispatchers.IO) {
        mutex.withLock {
            file.delete()
        }
    }

    private fun read(): List<Location> {
        if (!file.exists()) return emptyList()
        // Parse or IO failures are logged and treated as an empty list, so the next add overwrites
        // a corrupt file.
        return try {
            val type = object : TypeToken<List<RecentLocationJson>>() {}.type
            val json = file.readText()
            // orEmpty covers Gson returning null when the file is empty.
            gson.fromJson<List<RecentLocationJson>>(json, type).orEmpty().map { it.toLocation() }
        } catch (exception: Exception) {
            Log.e("RecentLocationsStore read failed", exception)
            emptyList()
        }
    }

    private companion object {
        const val MAX_RECENT_LOCATIONS = 20
    }
}

private fun Location.toJson() = RecentLocationJson(
    address1 = address1,
    address2 = address2,
    longitude = longitude,
    latitude = latitude,
    viewport = viewport,
)

/**
 * The stored form of a recent location.
 */
private data class RecentLocationJson(
    val address1: String,
    val address2: String?,
    val longitude: Double,
    val latitude: Double,
    val viewport: Double,
) {
    fun toLocation() = Location(address1, address2, longitude, latitude, viewport)
}
