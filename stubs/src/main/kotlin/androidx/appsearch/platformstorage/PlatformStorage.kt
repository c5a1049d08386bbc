// Stand-in for androidx.appsearch:appsearch-platform-storage (PlatformStorage), which is not served: opens a
// session on the local index of androidx.appsearch.app (AppSearch.kt), kept in the app's files dir.
package androidx.appsearch.platformstorage

import android.content.Context
import androidx.appsearch.app.AppSearchSession
import androidx.appsearch.app.LocalIndex
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.io.File

object PlatformStorage {

    class SearchContext private constructor(internal val context: Context, internal val databaseName: String) {
        class Builder(private val context: Context, private val databaseName: String) {
            fun build() = SearchContext(context, databaseName)
        }
    }

    @JvmStatic
    fun createSearchSessionAsync(searchContext: SearchContext): ListenableFuture<AppSearchSession> = try {
        val file = File(File(searchContext.context.filesDir, "appsearch"), searchContext.databaseName)
        Futures.immediateFuture(AppSearchSession(LocalIndex.forFile(file)))
    } catch (t: Throwable) {
        Futures.immediateFailedFuture(t)
    }
}
