/*
 * Builds the paywall's Content UI state by combining the caller's inputs, the products and the
 * reviews with fixed feature and FAQ lists read from drawable and string resources. create is the
 * only public entry point. It passes the error, selected product and purchase-loading flag through
 * unchanged, and on every call it runs the two private builders, so each string is looked up again
 * against the held Context.
 */
package app.zentalin.purchases.paywall.ui

import android.content.Context
import app.zentalin.R
import app.zentalin.common.domain.Hyperlink
import app.zentalin.purchases.paywall.domain.PaywallProduct
import app.zentalin.purchases.paywall.domain.ProFeature
import app.zentalin.purchases.paywall.domain.QuestionAnswer

/**
 * Holds the Context only to resolve resource strings. It keeps no other state between calls.
 */
class PaywallUiStateFactory constructor(private val context: Context) {
    /**
     * Always returns PaywallUiState.Content. Nothing here yields a loading or error variant; an
     * error travels inside the Content state.
     */
    fun create(
        inputs: PaywallInputs,
        products: List<PaywallProduct>,
        reviews: List<Review>
    ): PaywallUiState {
        val errorString = inputs.error
        val selectedSubscriptionId = inputs.selectedProduct

        // Products are shown only once a product is selected. With a null selection the list is
        // emptied: three products passed in yield an empty products list, and selectedProductId
        // stays null.
        val productSelector = if (selectedSubscriptionId == null) {
            emptyList()
        } else products

        return PaywallUiState.Content(
            products = productSelector,
            error = errorString,
            selectedProductId = selectedSubscriptionId,
            reviews = reviews,
            proFeatures = getStaticProFeatures(),
            faqItems = getStaticFaqItems(),
            purchaseLoading = inputs.purchaseLoading
        )
    }

    /**
     * Four fixed entries in display order, each pairing a drawable with a title and a subtitle
     * string. The list is rebuilt on every create call rather than cached.
     */
    private fun getStaticProFeatures(): List<ProFeature> = listOf(
        ProFeature(
            imageRes = R.drawable.ic_pro_calendar_export,
            title = context.getString(R.string.pro_feature_calendar_exports_title),
            description = context.getString(R.string.pro_feature_calendar_exports_subtitle)
        ),
        ProFeature(
            imageRes = R.drawable.ic_pro_calendar_events,
            title = context.getString(R.string.pro_feature_calendar_events_title),
            description = context.getString(R.string.pro_feature_calendar_events_subtitle)
        ),
        ProFeature(
            imageRes = R.drawable.ic_pro_pdf_export,
            title = context.getString(R.string.pro_feature_pdf_export_title),
            description = context.getString(R.string.pro_feature_pdf_export_subtitle)
        ),
        ProFeature(
            imageRes = R.drawable.ic_pro_ads,
            title = context.getString(R.string.pro_feature_ads_title),
            description = context.getString(R.string.pro_feature_ads_subtitle)
        )
    )

    /**
     * Four fixed question/answer pairs. Only the cancel entry carries a hyperlink, and the same
     * store-name string serves both as the format argument of its answer and as the text of its
     * Hyperlink.
     */
    private fun getStaticFaqItems(): List<QuestionAnswer> = listOf(
        QuestionAnswer(
            question = context.getString(R.string.paywall_question_other_devices),
            answer = context.getString(R.string.paywall_answer_other_devices)
        ),
        QuestionAnswer(
            question = context.getString(R.string.paywall_question_cancel),
            answer = context.getString(R.string.paywall_answer_cancel, context.getString(R.string.paywall_playstore)),
            hyperlinks = listOf(
                Hyperlink(context.getString(R.string.paywall_playstore), "https://play.google.com/store/account/subscriptions")
            )
        ),
        QuestionAnswer(
            question = context.getString(R.string.paywall_question_subscription),
            answer = context.getString(R.string.paywall_answer_subscription)
        ),
        QuestionAnswer(
            question = context.getString(R.string.paywall_question_lifetime),
            answer = context.getString(R.string.paywall_answer_lifetime)
        )
    )
}
