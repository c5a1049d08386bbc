/*
 * Loads localized reviews from a bundled JSON asset into a state flow that starts empty.
 * loadReviews reads the asset, decodes it as a map from language key to review entries, and picks
 * the preferred language or falls back to "en". It converts each entry to the domain type,
 * publishes the list, and reports success.
 */
package app.zentalin.purchase.paywall.data

import android.content.Context

import app.zentalin.common.reviews.domain.Review
import app.zentalin.common.utils.viewUtil
import app.zentalin.purchase.paywall.domain.PaywallRepository

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

///Responsible for loading reviews from local assets
class PaywallRepositoryImpl(private val context: Context): PaywallRepository {

    override val reviews = MutableStateFlow<List<Review>>(emptyList())

    override suspend fun loadReviews(): Result<Unit> = suspendCoroutine { continuation ->
        //load all json data
        val json = try {
            context.assets.open("reviews_trans.json")
                .bufferedReader()
                .use { it.readText() }
        } catch (e: IOException) {
            // A missing or unreadable asset becomes a failed Result instead of an exception.
            continuation.resume(Result.failure(e))
            return@suspendCoroutine
        }
        val listMapSerializer = MapSerializer(String.serializer(),
            ListSerializer(ReviewEntry.serializer()))
        // Malformed JSON throws here, and the exception escapes the suspend call rather than
        // becoming a failed Result.
        val mapFromJson = Json.decodeFromString(listMapSerializer, json)

        //prefer current locale
        val currentLocale = context.viewUtil().preferredLanguage()
        // If neither the preferred language nor "en" is present, this also throws instead of
        // returning a failure, and the flow keeps its previous value.
        val reviews = mapFromJson[currentLocale]?:mapFromJson["en"]?:throw IllegalStateException("No reviews found for $currentLocale or en")

        //update flow
        this.reviews.value = reviews.map { it.toDomain() }

        continuation.resume(Result.success(Unit))
    }

}
