/*
 * Supplies reviews from a bundled JSON asset whose keys are language codes, and keeps them in
 * memory after the first non-empty load. Each collection of observeStaticReviews loads the asset
 * only while that cache is empty, then emits the cached list once.
 */
package app.zentalin.common.reviews.data

import android.content.Context
import app.zentalin.common.reviews.domain.Review
import app.zentalin.common.reviews.domain.ReviewsRepository
import app.zentalin.common.utils.viewUtil
import app.zentalin.purchase.paywall.data.ReviewEntry
import app.zentalin.purchase.paywall.data.toDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ReviewsRepositoryImpl(
    private val context: Context
) : ReviewsRepository {

    private var reviews: List<Review> = emptyList()

    private suspend fun loadStaticReviews(): Result<List<Review>> = suspendCoroutine { continuation ->
        // only reading the asset is turned into a failure result
        val text = try {
            context.assets.open("reviews_trans.json")
                .bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            continuation.resume(Result.failure(e))
            return@suspendCoroutine
        }
        val json = Json.decodeFromString<Map<String, List<ReviewEntry>>>(text)

        val userLocale = context.viewUtil().preferredLanguage()

        // Falls back to "en" when the preferred language has no entry; if neither exists, error
        // throws an IllegalStateException that escapes observeStaticReviews instead of becoming an
        // empty list.
        val list = json[userLocale] ?: json["en"]
            ?: error("No reviews found for $userLocale or en")
        continuation.resume(Result.success(list.map { it.toDomain() }))
    }

    override fun observeStaticReviews(): Flow<List<Review>> = flow {
        if (reviews.isEmpty()) {
            // A failed read or an empty list leaves the cache empty, so the next collection tries
            // the asset again.
            reviews = loadStaticReviews().getOrElse { emptyList() }
        }
        // After preloading, emit the static reviews
        emit(reviews)
    }
}
