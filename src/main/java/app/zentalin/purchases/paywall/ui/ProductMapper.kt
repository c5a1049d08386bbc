/*
 * Converts a Play Billing ProductDetails into the PaywallProduct shown on the paywall. map is the
 * single entry point and calls private helpers, each of which branches on the product type. INAPP
 * products read oneTimePurchaseOfferDetails, while subscriptions read subscriptionOfferDetails and
 * their pricing phases. A free trial is recognised by a pricing phase priced at zero micros, and
 * that check drives the description, the call-to-action text, the trial tag and the subtitle
 * prefix. Missing offer details or an unsupported product type make several helpers throw
 * IllegalStateException, so map throws rather than return a partial product.
 */
package app.zentalin.purchases.paywall.ui

import android.content.Context
import app.zentalin.R
import app.zentalin.purchases.paywall.data.PaywallPriceFormatter
import app.zentalin.purchases.paywall.domain.PaywallProduct
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

class ProductMapper constructor(
    private val context: Context,
    private val priceFormatter: PaywallPriceFormatter,
) {
    fun map(productDetails: ProductDetails): PaywallProduct {
        val offerToken = getOfferToken(productDetails)
        // The title falls back to the store-provided name when the id is not one of the three ids
        // that getTitle recognises.
        return PaywallProduct(
            id = productDetails.productId,
            title = getTitle(productDetails.productId) ?: productDetails.name,
            subTitle = getSubTitle(productDetails),
            description = getDescription(productDetails),
            ctaText = getCtaText(productDetails),
            freeTrailText = getFreeTrailTag(productDetails),
            offerToken = offerToken
        )
    }

    /**
     * INAPP yields null. Any other type is treated as a subscription: a null offer list throws,
     * and otherwise the result is the first non-empty offer token, or an empty string when every
     * offer's token is empty.
     */
    private fun getOfferToken(googleProductDetails: ProductDetails): String? {
        return if (googleProductDetails.productType == BillingClient.ProductType.INAPP) {
            null
        } else {
            val subscriptionOffers = googleProductDetails.subscriptionOfferDetails
                ?: throw IllegalStateException("Subscription has no offer details")
            subscriptionOffers.firstOrNull { offer -> offer.offerToken.isNotEmpty() }?.offerToken ?: ""
        }
    }

    /**
     * The id that getTitle maps to the lifetime title always gets the fixed lifetime description.
     * Other products without a trial get their formatted base price inserted into a template, and
     * products with a trial get null.
     */
    private fun getDescription(googleProductDetails: ProductDetails): String? = when {
        googleProductDetails.productId == "zentalin_pro" -> {
            context.getString(R.string.paywall_lifetime_button_description)
        }

        !hasFreeTrail(googleProductDetails) -> {
            context.getString(R.string.paywall_describtion, getFormattedBasePrice(googleProductDetails))
        }

        else -> null
    }

    private fun getFreeTrailTag(googleProductDetails: ProductDetails): String? {
        return if (hasFreeTrail(googleProductDetails)) {
            context.getString(R.string.paywall_free_trail_tag)
        } else {
            null
        }
    }

    /**
     * SUBS picks the button text by trial status. Every other type uses the lifetime template
     * filled with the one-time formattedPrice, which comes from a nullable offer-details object.
     */
    private fun getCtaText(googleProductDetails: ProductDetails): String = when (googleProductDetails.productType) {
        BillingClient.ProductType.SUBS -> {
            if (hasFreeTrail(googleProductDetails)) {
                context.getString(R.string.paywall_button_title_free)
            } else {
                context.getString(R.string.paywall_button_title_subscription)
            }
        }

        else -> {
            context.getString(
                R.string.paywall_lifetime_button_title,
                googleProductDetails.oneTimePurchaseOfferDetails?.formattedPrice
            )
        }
    }

    /**
     * Price line shown under the title, prefixed with the free trial period for subscriptions that have one.
     */
    private fun getSubTitle(googleProductDetails: ProductDetails): String = when (googleProductDetails.productType) {
        BillingClient.ProductType.INAPP -> {
            "${getFormattedBasePrice(googleProductDetails)} / ${context.getString(R.string.paywall_lifetime_subtitle)}"
        }

        BillingClient.ProductType.SUBS -> {
            val basePrice = getFormattedBasePrice(googleProductDetails)
            val freePeriod = getFreeTrailPeriod(googleProductDetails)
            // For example, if the base price comes out as "4.99 / month" and the trial period
            // formats as "7 days", the result is the paywall_free_then template filled with those
            // two strings in that order. Without a trial, the subtitle is the bare base price.
            if (freePeriod != null) context.getString(R.string.paywall_free_then, freePeriod, basePrice) else basePrice
        }

        else -> {
            // Any product type other than INAPP or SUBS ends mapping with an exception.
            error("Unsupported product type: ${googleProductDetails.productType}")
        }
    }

    private fun getFreeTrailPeriod(googleProductDetails: ProductDetails): String? {
        if (googleProductDetails.productType == BillingClient.ProductType.INAPP) return null
        // Only offers with more than one pricing phase are trial candidates, and only the first
        // such offer is used. Its first zero-priced phase supplies the billingPeriod that is
        // formatted with numbers. Null is returned if no such offer or phase exists.
        val offer = googleProductDetails.subscriptionOfferDetails?.firstOrNull {
            it.pricingPhases.pricingPhaseList.size > 1
        }
        return offer?.pricingPhases?.pricingPhaseList?.firstOrNull { it.priceAmountMicros == 0L }?.let {
            priceFormatter.formatIncludeNumbers(it.billingPeriod)
        }
    }

    private fun getFormattedBasePrice(googleProductDetails: ProductDetails): String = when (googleProductDetails.productType) {
        // A one-time product without oneTimePurchaseOfferDetails throws instead of returning a
        // blank price.
        BillingClient.ProductType.INAPP -> {
            val oneTimePurchaseOfferDetails = googleProductDetails.oneTimePurchaseOfferDetails
                ?: throw IllegalStateException("One Time Purchase has no offer details")
            oneTimePurchaseOfferDetails.formattedPrice
        }

        BillingClient.ProductType.SUBS -> {
            val subscriptionOffers = googleProductDetails.subscriptionOfferDetails
            // The base price comes from the first offer with exactly one pricing phase, and that
            // phase must cost more than zero. For offers [trial plus base (2 phases), base (1
            // phase, 4_990_000 micros)], the second offer is used. The result joins its
            // formattedPrice with the billing period formatted without numbers.
            val pricingPhase = subscriptionOffers?.firstOrNull { offer ->
                offer.pricingPhases.pricingPhaseList.size == 1
            }?.pricingPhases?.pricingPhaseList?.firstOrNull { phase -> phase.priceAmountMicros > 0L }

            // The call throws when no single-phase offer exists or its only phase is free, so a
            // subscription needs a paid single-phase offer to map at all.
            if (pricingPhase == null) {
                error("Base price for ${googleProductDetails.productId} could not be found")
            } else {
                "${pricingPhase.formattedPrice} / ${priceFormatter.formatExcludeNumbers(pricingPhase.billingPeriod)}"
            }
        }

        else -> throw IllegalStateException("Unknown product type: ${googleProductDetails.productType}")
    }

    /**
     * Only these three ids get a localized title; any other id returns null, so map uses the store
     * name.
     */
    private fun getTitle(productId: String): String? = when (productId) {
        "zentalin_pro_monthly" -> context.getString(R.string.paywall_month_title)
        "zentalin_pro_yearly" -> context.getString(R.string.paywall_year_title)
        "zentalin_pro" -> context.getString(R.string.paywall_lifetime_title)
        else -> null
    }

    /**
     * Returns true if the product has a pricing phase with a free period.
     */
    private fun hasFreeTrail(googleProductDetails: ProductDetails): Boolean {
        // INAPP returns false before offer details are read, so only non-INAPP products can reach
        // the throw below.
        if (googleProductDetails.productType == BillingClient.ProductType.INAPP) return false
        val subscriptionOffers = googleProductDetails.subscriptionOfferDetails
            ?: throw IllegalStateException("Subscription has no offer details")
        // Only the first offer with exactly two pricing phases is examined, which differs from
        // getFreeTrailPeriod's rule of more than one phase. The result is true when any phase of
        // that offer costs zero micros, and false when no two-phase offer exists.
        val pricingPhases = subscriptionOffers.firstOrNull { offer ->
            offer.pricingPhases.pricingPhaseList.size == 2
        }?.pricingPhases?.pricingPhaseList
        return pricingPhases?.isNotEmpty() == true && pricingPhases.any { it.priceAmountMicros == 0L }
    }
}
