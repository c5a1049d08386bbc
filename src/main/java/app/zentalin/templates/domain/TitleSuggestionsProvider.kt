package app.zentalin.templates.domain

import android.content.Context
import app.zentalin.common.utils.Preferences
import kotlinx.serialization.json.Json
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Loads and caches the built-in event-title suggestions.
 *
 * Suggestions ship as one encrypted file per country and profession under `assets/suggestions/` —
 * e.g. `DE_Pilot.enc`. The titles from the file matching the user's profession come first;
 * the country's `default` file fills in the rest, with duplicates removed.
 */
class TitleSuggestionsProvider(
    private val context: Context,
    private val prefs: Preferences,
) {
    private val json = Json { ignoreUnknownKeys = true }
    private var cachedSuggestions: List<TitleSuggestion> = emptyList()
    private var cachedKey: CacheKey? = null

    /**
     * Suggestions for [country] (a region code with an asset) and [profession] (a
     * profession label with its own file, or null for the generic set), merged and
     * de-duplicated. The result for the last (country, profession) pair is cached.
     */
    @Synchronized
    fun suggestions(
        country: String = resolvedCountry(),
        profession: String? = prefs.userProfession.ifEmpty { null },
    ): List<TitleSuggestion> {
        // Only the last (country, profession) pair is cached, so switching profession and back
        // loads and decrypts the files again.
        val key = CacheKey(country, profession)
        if (cachedKey == key) return cachedSuggestions
        val merged = loadSuggestions(country, profession)
        cachedKey = key
        cachedSuggestions = merged
        return merged
    }

    private fun loadSuggestions(country: String, profession: String?): List<TitleSuggestion> {
        // A null profession skips the profession file. A missing or undecryptable file also gives
        // null, which leaves only the default titles.
        val regionFile = profession?.let { readSuggestionFile(country, it) }
        val neutralFile = readSuggestionFile(country, DEFAULT_PROFESSION)
        // The language comes from the profession file if it loaded, else from the default file,
        // else English.
        val language = regionFile?.language ?: neutralFile?.language ?: "en"
        // Profession titles come first, so when a title appears in both files the profession entry
        // is the one kept.
        val entries = regionFile?.titles.orEmpty() + neutralFile?.titles.orEmpty()

        val seen = HashSet<String>()
        return entries.mapNotNull { entry ->
            val title = entry.title.trim()
            // Duplicates are matched on trimmed, lower-cased text, so "Night " and "night" count
            // once. Blank titles are dropped.
            val normalized = title.lowercase(Locale.getDefault())
            if (normalized.isEmpty() || !seen.add(normalized)) return@mapNotNull null
            entry.toSuggestion(language)
        }
    }

    /**
     * The region of the user's device locale when an asset exists for it, else
     * [DEFAULT_COUNTRY]. Only region, not language, affects suggestions.
     */
    fun resolvedCountry(): String {
        // A locale with no region falls back to DEFAULT_COUNTRY.
        val country = Locale.getDefault().country.ifEmpty { DEFAULT_COUNTRY }
        // A country needs its default file to count. Profession files alone are not enough.
        return if (assetExists(fileName(country, DEFAULT_PROFESSION))) country else DEFAULT_COUNTRY
    }

    private fun readSuggestionFile(country: String, profession: String): SuggestionFile? {
        val filename = fileName(country, profession)
        val bytes = try {
            // Any read failure, including a missing asset, gives no suggestions from this file
            // rather than an error.
            context.assets.open("suggestions/$filename").use { it.readBytes() }
        } catch (e: Exception) {
            return null
        }
        // A well-formed file is at least the 12-byte IV plus the 16-byte GCM tag.
        if (bytes.size < FILE_IV_BYTES + 16) return null
        return try {
            // File layout: a 12-byte IV, then the ciphertext with the 16-byte GCM tag appended,
            // which doFinal checks.
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(
                Cipher.DECRYPT_MODE,
                reconstructKey(),
                GCMParameterSpec(GCM_TAG_BITS, bytes, 0, FILE_IV_BYTES)
            )
            // The filename is the associated data, so a renamed file fails to decrypt.
            cipher.updateAAD(filename.toByteArray(Charsets.UTF_8))
            // A wrong key, a changed byte or malformed JSON all throw here and end in null.
            val plaintext = cipher.doFinal(bytes, FILE_IV_BYTES, bytes.size - FILE_IV_BYTES)
            json.decodeFromString(SuggestionFile.serializer(), plaintext.toString(Charsets.UTF_8))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Lists the whole folder on each call. A null listing counts as absent.
     */
    private fun assetExists(fileName: String): Boolean =
        context.assets.list("suggestions")?.contains(fileName) ?: false

    /**
     * For example, country DE and profession Pilot give DE_Pilot.enc.
     */
    private fun fileName(country: String, profession: String): String =
        "${country}$FILE_SEPARATOR$profession$FILE_EXTENSION"

    private fun reconstructKey(): SecretKeySpec {
        // The key is share A XOR share B, byte by byte. Share B must be at least as long as share
        // A.
        val material = ByteArray(atlasKeyShareA.size) { i ->
            (atlasKeyShareA[i].toInt() xor atlasKeyShareB[i].toInt()).toByte()
        }
        return SecretKeySpec(material, "AES")
    }

    /**
     * Data-class equality lets two null professions match as one key.
     */
    private data class CacheKey(val country: String, val profession: String?)

    companion object {
        /** Region code used when the device locale has no asset of its own. */
        private const val DEFAULT_COUNTRY = "US"

        /** Profession file that holds the profession-neutral generic suggestions. */
        private const val DEFAULT_PROFESSION = "default"

        /** Separates the country and profession segments in a region filename. */
        private const val FILE_SEPARATOR = "_"

        /** Extension of the encrypted suggestion files. */
        private const val FILE_EXTENSION = ".enc"
        private const val FILE_IV_BYTES = 12
        /**
         * A 128-bit tag is the 16 bytes counted in the size check above.
         */
        private const val GCM_TAG_BITS = 128

        // --- File key (XOR-split) -----
        // The AES-256 key is never hard-coded as one blob; only two XOR shares are stored.
        private val atlasKeyShareA = bytes(
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        )
        private val atlasKeyShareB = bytes(
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        )

        // The shares contain bytes that are negative as signed Java bytes; spell each
        // byte as a non-negative Int literal and narrow it, so the arrays stay readable.
        private fun bytes(vararg values: Int): ByteArray = ByteArray(values.size) { values[it].toByte() }
    }
}
