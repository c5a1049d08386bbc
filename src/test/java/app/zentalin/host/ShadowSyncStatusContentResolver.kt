package app.zentalin.host

import android.content.ContentResolver
import android.content.SyncStatusObserver
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContentResolver

/**
 * Host part: Robolectric's ContentResolver has no sync-status listeners (the platform's content service is absent),
 * so the static registration that CalendarExportManager makes is kept here as the platform would keep it.
 * Registered for every test in robolectric.properties.
 */
@Implements(ContentResolver::class)
class ShadowSyncStatusContentResolver : ShadowContentResolver() {
    companion object {
        val listeners = mutableMapOf<Any, Pair<Int, SyncStatusObserver>>()

        @JvmStatic
        @Implementation
        fun addStatusChangeListener(mask: Int, callback: SyncStatusObserver): Any =
            Any().also { listeners[it] = mask to callback }

        @JvmStatic
        @Implementation
        fun removeStatusChangeListener(handle: Any?) {
            listeners.remove(handle)
        }
    }
}
