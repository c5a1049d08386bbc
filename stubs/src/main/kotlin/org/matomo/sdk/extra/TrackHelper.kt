// Stand-in for org.matomo.sdk.extra.TrackHelper (org.matomo.sdk:tracker, not served): builds the screen-view
// call with its custom dimensions and hands it to a Tracker (see org.matomo.sdk, Matomo.kt).
package org.matomo.sdk.extra

import org.matomo.sdk.TrackMe
import org.matomo.sdk.Tracker

class TrackHelper private constructor(private val base: TrackMe) {

    fun dimension(id: Int, value: String) = apply { base.set("dimension$id", value) }

    fun screen(path: String) = Screen(base, path)

    class Screen internal constructor(private val trackMe: TrackMe, private val path: String) {
        private var title: String? = null

        fun title(title: String) = apply { this.title = title }

        fun with(tracker: Tracker) {
            trackMe.set("url", tracker.applicationBaseUrl + path).set("action_name", title ?: path)
            tracker.track(trackMe)
        }
    }

    companion object {
        @JvmStatic
        fun track() = TrackHelper(TrackMe())
    }
}
