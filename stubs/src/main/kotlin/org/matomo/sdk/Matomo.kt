// Stand-in for org.matomo.sdk:tracker (Matomo, TrackerBuilder, Tracker), which is not served. The tracker
// builds each tracking call as the request URL the Matomo HTTP API takes and keeps it in its queue;
// dispatch() sends nothing off this machine (it logs the queued calls, which stay queued).
package org.matomo.sdk

import android.content.Context
import android.util.Log
import java.net.URLEncoder

class Matomo private constructor(val context: Context) {
    companion object {
        private var instance: Matomo? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): Matomo =
            instance ?: Matomo(context.applicationContext ?: context).also { instance = it }
    }
}

/** One tracking call: its API parameters by name. */
class TrackMe {
    val parameters = LinkedHashMap<String, String>()

    fun set(name: String, value: String) = apply { parameters[name] = value }
}

class TrackerBuilder(val apiUrl: String, val siteId: Int, val trackerName: String) {
    fun build(matomo: Matomo) = Tracker(matomo, this)

    companion object {
        @JvmStatic
        fun createDefault(apiUrl: String, siteId: Int) = TrackerBuilder(apiUrl, siteId, "Default Tracker")
    }
}

class Tracker internal constructor(val matomo: Matomo, private val config: TrackerBuilder) {
    private val queue = ArrayList<String>()

    val queuedRequests: List<String> get() = synchronized(queue) { queue.toList() }

    /** The app's screens are tracked under this base URL. */
    val applicationBaseUrl = "https://${matomo.context.packageName}"

    fun track(trackMe: TrackMe) {
        trackMe.set("idsite", config.siteId.toString()).set("rec", "1")
        val query = trackMe.parameters.entries.joinToString("&") { (name, value) ->
            name + "=" + URLEncoder.encode(value, "UTF-8")
        }
        synchronized(queue) { queue += config.apiUrl + "?" + query }
    }

    fun dispatch() {
        val requests = queuedRequests
        Log.d("Matomo", "${config.trackerName}: ${requests.size} call(s) kept, not sent (no network dispatch in this build)")
        requests.forEach { Log.d("Matomo", it) }
    }
}
