/*
 * Folds a string one code point at a time into a lowercase form without combining marks for
 * matching. For every output char it records the index of the code point that produced it. Lookups
 * search the folded text and convert hits back through that index map into ranges of the original
 * string.
 */
package app.zentalin.search.domain

import java.text.Normalizer
import java.util.Locale

/**
 * Lowercased, diacritic-stripped search text with a map from each normalized character back to
 * its index in the original string, so matches can be highlighted in the original text.
 */
class SearchText(private val original: String) {

    val normalized: String
    private val originalIndices: IntArray

    init {
        val normalized = StringBuilder()
        val originalIndices = mutableListOf<Int>()
        var i = 0
        while (i < original.length) {
            val codepoint = original.codePointAt(i)
            val folded = fold(String(Character.toChars(codepoint)))
            for (j in folded.indices) {
                normalized.append(folded[j])
                // There is one entry per folded char, so a code point that expands under NFKD,
                // such as a ligature, maps several positions to the same original index.
                originalIndices += i
            }
            i += Character.charCount(codepoint)
        }
        this.normalized = normalized.toString()
        this.originalIndices = originalIndices.toIntArray()
    }

    /** Returns every (non-overlapping) occurrence of a fold-normalized word, as original ranges. */
    fun rangesOf(normalizedWord: String): List<IntRange> {
        if (normalizedWord.isEmpty()) return emptyList()
        val ranges = mutableListOf<IntRange>()
        var start = normalized.indexOf(normalizedWord)
        while (start >= 0) {
            ranges += originalRange(start, start + normalizedWord.length)
            start = normalized.indexOf(normalizedWord, start + normalizedWord.length)
        }
        return ranges
    }

    fun firstRangeOf(normalizedWord: String): IntRange? {
        val start = normalized.indexOf(normalizedWord)
        // An empty word returns null, although indexOf would report a match at 0.
        return if (normalizedWord.isEmpty() || start < 0) null
        else originalRange(start, start + normalizedWord.length)
    }

    operator fun contains(normalizedWord: String) = normalized.contains(normalizedWord)

    private fun originalRange(normalizedStart: Int, normalizedEnd: Int): IntRange {
        val start = originalIndices[normalizedStart]
        val last = originalIndices[normalizedEnd - 1]
        // The end is extended past the last code point's full width, so a surrogate pair is never
        // cut; for example, a precomposed é at 0 folds to e and gives 0 until 1.
        return start until (last + Character.charCount(original.codePointAt(last)))
    }

    private companion object {
        val COMBINING_MARKS = Regex("\\p{Mn}+")

        /**
         * NFKD splits accents into Mn marks, which are then removed.
         */
        fun fold(word: String) = Normalizer.normalize(word, Normalizer.Form.NFKD)
            .replace(COMBINING_MARKS, "")
            .replace("\uFE0F", "")
            .lowercase()
    }
}
