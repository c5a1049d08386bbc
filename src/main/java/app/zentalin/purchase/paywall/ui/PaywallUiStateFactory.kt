/*
 * Combines PaywallInputs with loaded products and reviews into a Content state. It also attaches
 * localized pro-feature and FAQ lists, which it rebuilds from string resources on every create
 * call. Those lists are fixed in order and count, so only products, selection, error, reviews and
 * loading vary between states.
 */
package app.zentalin.purchase.paywall.ui

import android.content.Context

import app.zentalin.R
import app.zentalin.common.domain.Hyperlink
import app.zentalin.common.reviews.domain.Review
import app.zentalin.purchase.paywall.domain.PaywallProduct
import app.zentalin.purchase.paywall.domain.ProFeature
import app.zentalin.purchase.paywall.domain.QuestionAnswer

class PaywallUiStateFactory(
    private val context: Context,
) {
    /**
     * The products list depends on the selection. When inputs.selectedProduct is null, the list is
     * emptied even if products were loaded, so the content shows no products until one is
     * selected.
     */
    internal fun create(
        inputs: PaywallInputs,
        products: List<PaywallProduct>,
        reviews: List<Review>,
    ): PaywallUiState = PaywallUiState.Content(
        products = if (inputs.selectedProduct == null) emptyList() else products,
        error = inputs.error,
        selectedProduct = inputs.selectedProduct,
        reviews = reviews,
        proFeatures = getStaticProFeatures(),
        faq = getStaticFaqItems(),
        footerLoading = inputs.purchaseLoading
    )

    /**
     * Strings are resolved through the stored context on each call, so the titles follow that
     * context's current resources.
     */
    private fun getStaticProFeatures(): List<ProFeature> {
        return listOf(
            ProFeature(
                icon = R.drawable.icon_pro_calendar_export,
                title = context.getString(R.string.pro_feature_calendar_exports_title),
                text = context.getString(R.string.pro_feature_calendar_exports_subtitle)
            ),
            ProFeature(
                icon = R.drawable.icon_pro_calendar_events,
                title = context.getString(R.string.pro_feature_calendar_events_title),
                text = context.getString(R.string.pro_feature_calendar_events_subtitle)
            ),
            ProFeature(
                icon = R.drawable.icon_pro_pdf_export,
                title = context.getString(R.string.pro_feature_pdf_export_title),
                text = context.getString(R.string.pro_feature_pdf_export_subtitle)
            ),
            ProFeature(
                icon = R.drawable.icon_pro_ads,
                title = context.getString(R.string.pro_feature_ads_title),
                text = context.getString(R.string.pro_feature_ads_subtitle)
            )
        )
    }

    private fun getStaticFaqItems(): List<QuestionAnswer> {
        // The same localized word is passed into the cancel answer as a format argument and used
        // as the hyperlink label, so the label is exactly the text that appears in that answer.
        val playstoreKeyword = context.getString(R.string.paywall_playstore)
        return listOf(
            QuestionAnswer(
                context.getString(R.string.paywall_question_other_devices),
                context.getString(R.string.paywall_answer_other_devices)
            ),
            QuestionAnswer(
                context.getString(R.string.paywall_question_cancel),
                context.getString(R.string.paywall_answer_cancel, playstoreKeyword),
                listOf(
                    Hyperlink(
                        label = playstoreKeyword,
                        url = "https://play.google.com/store/account/subscriptions"
                    )
                )
            ),
            QuestionAnswer(
                context.getString(R.string.paywall_question_subscription),
                context.getString(R.string.paywall_answer_subscription)
            ),
            QuestionAnswer(
                context.getString(R.string.paywall_question_lifetime),
                context.getString(R.string.paywall_answer_lifetime)
            )
        )
    }
}
