/*
 * Turns a Play Billing ProductDetails into the PaywallProduct shown on the paywall: a title,
 * subtitle, button text, description, trial tag and offer token. map is the only entry point, and
 * every other member is a private extension that reads the subscription offers' pricing phases or
 * the one-time offer and fills in Android string resources from the context. Trial detection looks
 * for a zero-priced phase, while the base price comes from the offer that has a single phase.
 * Several helpers call error(), so map throws IllegalStateException for a subscription with no
 * offer details, a subscription with no paid single-phase offer, or an unknown product type.
 */
package app.zentalin.purchase.paywall.ui

import android.content.Context

import app.zentalin.R
import app.zentalin.purchase.paywall.data.PaywallPriceFormatter
import app.zentalin.purchase.paywall.domain.PaywallProduct

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

class ProductMapper(
    private val context: Context,
    private val priceFormatter: PaywallPriceFormatter
) {
    fun map(productDetails: ProductDetails): PaywallProduct {
        val offerToken = productDetails.getOfferToken()
        return PaywallProduct(
            productId = productDetails.productId,
            title = productDetails.getPaywallTitle() ?: productDetails.name,
            subtitle = productDetails.getSubTitle().orEmpty(),
            ctaText = productDetails.getCtaText(),
            description = productDetails.getPaywallDescription(),
            tag = productDetails.getFreeTrailTag(),
            offerToken = offerToken
        )
    }

    private fun ProductDetails.getOfferToken(): String? {
        return if (this.productType == BillingClient.ProductType.INAPP) {
            null
        } else {
            val offerDetails = this.subscriptionOfferDetails
            if (offerDetails != null) {
                // Takes the first offer whose token is non-empty, so offers with tokens "" and
                // "abc" give "abc". If every token is empty the result is "" rather than null,
                // because null is kept for one-time products.
                offerDetails.firstOrNull { it.offerToken.isNotEmpty() }?.offerToken ?: ""
            } else {
                error("Subscription has no offer details")
            }
        }

    }

    private fun ProductDetails.getPaywallDescription(): String? {
        // The lifetime id gets a fixed description. A subscription without a trial gets a
        // description built around its base price, and a subscription with a trial gets null,
        // since getFreeTrailTag shows the trial tag instead.
        return if (this.productId == "zentalin_pro") {
            // this is the lifetime subscription
            context.getString(R.string.paywall_lifetime_button_description)
        } else {
            if (!hasFreeTrail()) {
                context.getString(
                    R.string.paywall_describtion,
                    getFormattedBasePrice()
                )
            } else {
                null
            }
        }
    }

    /**
     * For subscriptions this is the reverse of the description rule: exactly one of the tag and
     * the description is non-null.
     */
    private fun ProductDetails.getFreeTrailTag(): String? {
        return if (hasFreeTrail()) {
            context.getString(R.string.paywall_free_trail_tag)
        } else {
            null
        }
    }

    private fun ProductDetails.getCtaText(): String {
        // The literal "subs" is the value of BillingClient.ProductType.SUBS. Every other type
        // takes the lifetime title, filled with the one-time offer's price.
        return if (this.productType == "subs") {
            val hasFreeTrial = this.hasFreeTrail()
            if (hasFreeTrial) {
                context.getString(R.string.paywall_button_title_free)
            } else {
                context.getString(R.string.paywall_button_title_subscription)
            }
        } else {
            context.getString(
                R.string.paywall_lifetime_button_title,
                this.oneTimePurchaseOfferDetails?.formattedPrice
            )
        }
    }

    private fun ProductDetails.getSubTitle(): String? {
        return if (this.productType == "inapp") {
            val inAppPrice = this.getFormattedBasePrice()
            "$inAppPrice / ${context.getString(R.string.paywall_lifetime_subtitle)}"

        } else if (this.productType == "subs") {
            val subscriptionBasePrice = this.getFormattedBasePrice()
            // This checks any offer with more than one phase, while hasFreeTrail needs exactly
            // two, so the two helpers are worked out separately.
            val subFreeTrailPeriod = this.getFreeTrailPeriod()
            if (subFreeTrailPeriod != null) {
                // has trail
                context.getString(
                    R.string.paywall_free_then,
                    subFreeTrailPeriod,
                    subscriptionBasePrice
                )
            } else {
                // With no free phase, the subtitle is just "price / period" from
                // getFormattedBasePrice.
                subscriptionBasePrice // does not have trail
            }
        } else {
            error("Unsupported product type: ${this.productType}")
        }
    }

    private fun ProductDetails.getFreeTrailPeriod(): String? {
        return if (this.productType == BillingClient.ProductType.INAPP) {
            null
        } else {
            val offerDetails = this.subscriptionOfferDetails
            if (offerDetails != null) {
                // the trial offer is the one with more than one pricing phase
                val phases = offerDetails
                    .firstOrNull { it.pricingPhases.pricingPhaseList.size > 1 }
                    ?.pricingPhases
                    ?.pricingPhaseList
                if (phases != null) {
                    // Only a phase priced at exactly 0 micros counts as free. A trial offer that
                    // has only discounted phases gives null here, so the subtitle shows the base
                    // price alone.
                    val freePhase = phases.find { it.priceAmountMicros == 0L }
                    // billingPeriod is the ISO 8601 period string Play Billing reports, such as
                    // "P7D".
                    freePhase?.let { priceFormatter.formatIncludeNumbers(it.billingPeriod) }
                } else {
                    null
                }
            } else {
                null
            }
        }
    }

    private fun ProductDetails.getFormattedBasePrice(): String? {
        return when (this.productType) {
            BillingClient.ProductType.INAPP -> {
                val offerDetails = this.oneTimePurchaseOfferDetails
                if (offerDetails != null) {
                    offerDetails.formattedPrice
                } else {
                    error("One Time Purchase has no offer details")
                }
            }

            BillingClient.ProductType.SUBS -> {
                val offerDetails = this.subscriptionOfferDetails
                // the base offer is the one with a single pricing phase
                val phases = offerDetails
                    ?.firstOrNull { it.pricingPhases.pricingPhaseList.size == 1 }
                    ?.pricingPhases
                // Within the single-phase offer, the first phase with a positive price is used. A
                // phase at 4990000 micros formatted as "$4.99" with period "P1M" yields "$4.99 / "
                // followed by the text formatExcludeNumbers returns for P1M.
                val pricingPhase = phases?.pricingPhaseList?.find { it.priceAmountMicros > 0 }
                if (pricingPhase != null) {
                    val formattedPrice = pricingPhase.formattedPrice
                    val base = priceFormatter.formatExcludeNumbers(pricingPhase.billingPeriod)
                    "$formattedPrice / $base"
                } else {
                    // Reached when there is no single-phase offer or its only phase is free, so
                    // map fails for such a product.
                    error("Base price for ${this.productId} could not be found")
                }
            }

            else -> {
                error("Unknown product type: ${this.productType}")
            }
        }
    }

    private fun ProductDetails.getPaywallTitle(): String? {
        // Returning null here makes map fall back to ProductDetails.name.
        return when (this.productId) {
            "zentalin_pro_yearly" -> context.getString(R.string.paywall_year_title)
            "zentalin_pro_monthly" -> context.getString(R.string.paywall_month_title)
            "zentalin_pro" -> context.getString(R.string.paywall_lifetime_title)
            else -> null
        }
    }

    private fun ProductDetails.hasFreeTrail(): Boolean {
        return if (this.productType == "inapp") {
            false
        } else {
            val offerDetails = this.subscriptionOfferDetails
            if (offerDetails != null) {
                // the trial offer has a free phase followed by the paid phase
                val phases = offerDetails
                    .firstOrNull { it.pricingPhases.pricingPhaseList.size == 2 }
                    ?.pricingPhases
                // Yields null when no offer has exactly two phases. The trailing elvis covers the
                // whole if-expression and turns that null into false.
                phases?.pricingPhaseList?.any { it.priceAmountMicros == 0L }
            } else {
                error("Subscription has no offer details")
            }
        } ?: false
    }
}
