package app.zentalin.purchases.paywall.data

import android.content.Context
import app.zentalin.purchases.paywall.domain.PaywallRepository
import app.zentalin.purchases.paywall.domain.Review
import app.zentalin.util.viewUtil
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.Json

class PaywallRepositoryImpl(
    private val context: Context,
) : PaywallRepository {

    override val reviews = MutableStateFlow<List<Review>>(emptyList())

    /**
     * The body runs synchronously on the calling thread. Only IOException becomes a failure
     * Result. Other exceptions, including the missing-language one, propagate to the caller.
     */
    override suspend fun loadReviews(): Result<Unit> = suspendCoroutine { continuation ->
        try {
            val fileName = "reviews_trans.json"
            val jsonString = context.assets.open(fileName).bufferedReader().use {
                it.readText()
            }

            // Deserialize the JSON string into a Map of String to List of ReviewEntry
            val jsonObject = Json.decodeFromString<Map<String, List<ReviewEntry>>>(jsonString)

            // Get the preferred language from the ViewUtil
            val preferredLanguage = viewUtil(context).preferredLanguage()

            // Attempt to get the reviews for the preferred language, default to "en" if not available
            val reviews = jsonObject[preferredLanguage]
                ?: jsonObject["en"] // Default to English
                ?: throw IllegalStateException("No reviews found for $preferredLanguage or en")

            // Map the data to Review objects
            val result = reviews.map { it.toDomain() }

            // Replaces the whole list. On failure the previous list is kept.
            this@PaywallRepositoryImpl.reviews.update { result }
            continuation.resume(Result.success(Unit))
        } catch (e: IOException) {
            continuation.resume(Result.failure(e))
        }
    }
}
