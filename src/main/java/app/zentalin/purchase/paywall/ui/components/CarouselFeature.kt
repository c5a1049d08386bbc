/*
 * Lists the four feature pages of the paywall carousel in order. Each page pairs its index with a
 * raw animation resource, a short label string and a longer description string.
 */
package app.zentalin.purchase.paywall.ui.components

import androidx.annotation.RawRes
import androidx.annotation.StringRes

import app.zentalin.R

/**
 * Each pageIndex equals the entry's declaration order, from 0 to 3, so an entry can be found from
 * a pager position by matching pageIndex.
 */
internal enum class CarouselFeature(
    val pageIndex: Int,
    @RawRes val animRaw: Int,
    @StringRes val textRes: Int,
    @StringRes val descriptionRes: Int
) {
    CalendarExport(
        pageIndex = 0,
        animRaw = R.raw.export,
        textRes = R.string.paywall_carousel_calendar_export,
        descriptionRes = R.string.pro_feature_calendar_exports_subtitle

    ),
    CalendarEvents(
        pageIndex = 1,
        animRaw = R.raw.events,
        textRes = R.string.paywall_carousel_calendar_events,
        descriptionRes = R.string.pro_feature_calendar_events_subtitle
    ),
    Pdf(
        pageIndex = 2,
        animRaw = R.raw.pdfs,
        textRes = R.string.paywall_carousel_pdf_export,
        descriptionRes = R.string.pro_feature_pdf_export_subtitle
    ),
    NoAds(
        pageIndex = 3,
        animRaw = R.raw.noads,
        textRes = R.string.paywall_carousel_no_ads,
        descriptionRes = R.string.pro_feature_ads_subtitle
    ),
}
