/*
 * Pairs a page index with a raw animation resource and its text.
 */
package app.zentalin.purchases.paywall.ui.components

import androidx.annotation.RawRes

internal data class CarouselFeature(
    val pageIndex: Int,
    @param:RawRes val animRaw: Int,
    val text: String,
)
