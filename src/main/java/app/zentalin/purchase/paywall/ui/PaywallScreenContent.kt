/*
 * Renders the paywall's loaded state as a scrolling page with a fixed purchase footer, two error
 * dialogs and a close button drawn over the page. All data comes in through the `content`
 * snapshot, and every user action goes out as a `PaywallUiEvent` through `onUiEvent`. Apart from
 * the remembered scroll position, this code keeps no state of its own. Which dialog appears
 * depends only on `content.error`, so the caller must change that value, for example after
 * `HideError`, for a dialog to close. `maxCardWidth` caps the width of the main column and of the
 * FAQ list using a dimension resource.
 */
package app.zentalin.purchase.paywall.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.common.reviews.domain.Review
import app.zentalin.common.ui.components.NavCloseButton
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.theme.Theme
import app.zentalin.purchase.paywall.domain.PaywallProduct
import app.zentalin.purchase.paywall.domain.ProFeature
import app.zentalin.purchase.paywall.domain.QuestionAnswer
import app.zentalin.purchase.paywall.ui.components.PaywallFAQ
import app.zentalin.purchase.paywall.ui.components.PaywallFeatureCarousel
import app.zentalin.purchase.paywall.ui.components.PaywallFooter
import app.zentalin.purchase.paywall.ui.components.PaywallLegalText
import app.zentalin.purchase.paywall.ui.components.PaywallProFeatures
import app.zentalin.purchase.paywall.ui.components.PaywallReviews
import app.zentalin.purchase.paywall.ui.components.ProductSelection

/**
 * Only vertical spacing: 50dp above and 25dp below, with no side padding. Both the section
 * headlines and the legal text use it, so changing it moves both.
 */
private val SectionHeadlinePaddings = PaddingValues(start = 0.dp, top = 50.dp, end = 0.dp, bottom = 25.dp)

/**
 * The entry point for the paywall screen.
 * Displays the paywall content in a structured column layout.
 *
 */
@Composable
fun PayWallScreenContent(
    content: PaywallUiState.Content,
    onUiEvent: (PaywallUiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // `LocalActivity.current` can be null when this composition has no hosting Activity. The buy
    // callback below checks for that and sends nothing in that case.
    val activity = LocalActivity.current

    // The footer sits in `bottomBar`, so it stays fixed while the body scrolls. The Scaffold's
    // `paddingValues` must reach the body, or the last items would stay hidden behind the footer.
    Scaffold(
        bottomBar = {
            PaywallFooter(
                product = content.selectedProduct,
                error = content.error,
                loading = content.footerLoading,
                buy = {
                    if (activity != null) {
                        // The Activity travels inside the event, so whatever handles `Buy` gets it
                        // from here and not from its own context.
                        onUiEvent(PaywallUiEvent.Buy(activity))
                    }
                },
                retry = {
                    onUiEvent(PaywallUiEvent.RetryLoadProducts)
                }
            )
        },

    ) { paddingValues ->
        Box {
            // The caller's `modifier` applies to this column, not to the surrounding Box.
            // `padding` comes after `verticalScroll`, so the Scaffold insets become part of the
            // scrolled content and the end of the page can scroll clear of the footer. The
            // background sits before the scroll, so it fills the whole viewport.
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .background(Theme.colors.backgroundSecondary)
                    .verticalScroll(rememberScrollState())
                    .padding(paddingValues = paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Horizontal inset comes from `table_padding`, and width is capped by
                // `maxCardWidth`. Children align to the start edge, so the logo row has to center
                // itself explicitly.
                Column(
                    modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.table_padding)).maxCardWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Spacer(modifier = Modifier.height(14.dp))

                    // Logo
                    Row(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(vertical = 36.dp)
                            .height(30.dp).semantics {
                                // One spoken label covers the logo and the tag together. Both
                                // images set `contentDescription` to null, so a screen reader does
                                // not announce them a second time.
                                contentDescription = "Zentalin Pro"
                            },
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The logo is tinted with `textPrimary` so it follows the theme. The pro
                        // tag below has no tint and keeps its own drawable colors.
                        Image(
                            modifier = Modifier.fillMaxHeight(),
                            painter = painterResource(id = R.drawable.zentalin_logo),
                            contentDescription = null,
                            colorFilter = ColorFilter.tint(color = Theme.colors.textPrimary)
                        )
                        Image(
                            modifier = Modifier.fillMaxHeight(),
                            painter = painterResource(id = R.drawable.paywall_pro_tag),
                            contentDescription = null,
                        )
                    }

                    // Feature Overview Carousel
                    PaywallFeatureCarousel()

                    Spacer(modifier = Modifier.height(36.dp))

                    // Product Selection
                    ProductSelection(
                        products = content.products,
                        product = content.selectedProduct,
                        error = content.error,
                        onProductSelected = { product ->
                            onUiEvent(PaywallUiEvent.SelectedProductChanged(product))
                        },
                    )

                    // Adds another 16dp on each side on top of `table_padding`, and centers these
                    // sections horizontally, unlike the start-aligned column around them.
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The reviews headline and list appear only when there is at least one
                        // review, so an empty list leaves no orphan headline. FAQ follows the same
                        // rule below.
                        if (content.reviews.isNotEmpty()) {
                            PaywallSectionHeadline(text = stringResource(id = R.string.paywall_headline_reviews))
                            PaywallReviews(reviews = content.reviews)
                        }

                        // Pro Features
                        PaywallSectionHeadline(stringResource(R.string.paywall_headline_pro_features))
                        // The pro features headline and list have no emptiness check. With an
                        // empty `proFeatures` list the headline still shows.
                        PaywallProFeatures(features = content.proFeatures)

                        // FAQ
                        if (content.faq.isNotEmpty()) {
                            PaywallSectionHeadline(stringResource(R.string.paywall_headline_faq))
                            // The FAQ list gets its own `maxCardWidth`. Its parent is already
                            // capped the same way, so this only limits it further if something
                            // widens it.
                            PaywallFAQ(list = content.faq, modifier = Modifier.maxCardWidth())
                        }

                        // Legal Links
                        PaywallLegalText(modifier = Modifier.fillMaxWidth().padding(paddingValues = SectionHeadlinePaddings))

                        Spacer(Modifier.height(42.dp))
                    }
                }
            }

            // Both dialogs are always composed, and `visible` turns each one on. `content.error`
            // holds a single value, so at most one dialog shows at a time. For a purchase error,
            // both OK and dismiss send only `HideError`, which leaves the user on the paywall to
            // try again.
            MessageDialog(
                visible = content.error == PaywallError.PURCHASE_ERROR,
                message = (stringResource(R.string.cloud_error)),
                title = (stringResource(R.string.oops)),
                buttons = listOf(
                    MessageDialogButton().apply {
                        text = stringResource(R.string.Ok)
                        textColor = Theme.colors.textWhite
                        backgroundColor = Theme.colors.buttonPositive
                        action = {
                            onUiEvent(PaywallUiEvent.HideError)
                        }
                    }
                ),
                onDismiss = {
                    onUiEvent(PaywallUiEvent.HideError)
                }
            )

            // The two exits of the pending dialog differ. OK sends only `ClosePaywall`. Dismissing
            // sends `HideError` first and then `ClosePaywall`, so the error is cleared before the
            // close is requested.
            MessageDialog(
                visible = content.error == PaywallError.PURCHASE_PENDING,
                message = (stringResource(R.string.paywall_purchase_pending)),
                title = (stringResource(R.string.oops)),
                buttons = listOf(
                    MessageDialogButton().apply {
                        text = stringResource(R.string.Ok)
                        textColor = Theme.colors.textWhite
                        backgroundColor = Theme.colors.buttonPositive
                        action = {
                            onUiEvent(PaywallUiEvent.ClosePaywall)
                        }
                    }
                ),
                onDismiss = {
                    onUiEvent(PaywallUiEvent.HideError)
                    onUiEvent(PaywallUiEvent.ClosePaywall)
                }
            )

            // Declared last inside the Box, so it draws on top of the scrolling content. Its top
            // offset adds the Scaffold's top inset to `smallContentPadding`. For example, a 24dp
            // inset and an 8dp padding place it 32dp from the top-end corner.
            NavCloseButton(
                modifier = Modifier
                    .padding(top = paddingValues.calculateTopPadding())
                    .padding(top = Theme.dimens.smallContentPadding)
                    .padding(end = Theme.dimens.mediumContentPadding)
                    .align(Alignment.TopEnd)
            ) {
                // Same event the pending-purchase dialog sends, so closing follows one path no
                // matter where it starts.
                onUiEvent(PaywallUiEvent.ClosePaywall)
            }
        }
    }
}

/**
 * Section headlines for the paywall in consistent layout with padding.
 */
@Composable
private fun PaywallSectionHeadline(text: String, modifier: Modifier = Modifier) {
    // `fillMaxWidth` makes the text start at the column's leading edge even inside the centered
    // parent column. Vertical spacing comes only from `SectionHeadlinePaddings`.
    Text(
        modifier = modifier
            .fillMaxWidth().padding(paddingValues = SectionHeadlinePaddings),
        text = text,
        color = Theme.colors.textPrimary,
        style = Theme.types.display,
    )
}

/**
 * Preview content for the paywall UI state.
 * Simulates a real content state with example products, reviews, pro features, and FAQs.
 */
private val PaywallUiStateContentPreview = PaywallUiState.Content(
    products = listOf(
        PaywallProduct(
            productId = "monthly",
            title = "Monthly",
            subtitle = "$3.99/month",
            ctaText = "Subscribe",
        ),
        PaywallProduct(
            productId = "yearly",
            title = "Yearly",
            subtitle = "7 days free, then $9.99/year",
            ctaText = "Try free",
            description = "Kostenlose Testversion, was passiert wenn das ganz lang ist",
        ),
        PaywallProduct(
            productId = "lifetime",
            title = "Lifetime",
            subtitle = "$29.99",
            ctaText = "Buy once",
        ),
    ),
    error = PaywallError.NONE,
    selectedProduct = PaywallProduct(
        productId = "yearly",
        title = "Yearly",
        subtitle = "7 days free, then $9.99/year",
        ctaText = "Try free",
        description = "Kostenlose Testversion, was passiert wenn das hier ganz lang ist",
    ),
    reviews = listOf(
        Review(
            "SampleUser1",
            "Beste Schichtplan-App! Ich benutze diese App seit " +
                    "einem Jahr und bin super zufrieden damit!"
        ),
        Review(
            "sample.user2",
            "Beste Schichtplan-App! Ich benutze diese App seit " +
                    "einem Jahr und bin super zufrieden damitci"
        ),
        Review(
            "SampleUser3",
            "Beste Schichtplan-App! Ich benutze diese App seit " +
                    "einem Jahr und bin super zufrieden damit!"
        ),
    ),
    proFeatures = listOf(
        ProFeature(
            icon = R.drawable.icon_pro_ads,
            title = "Say goodbye to Ads",
            text = "Remove ads and manage your schedule without distractions."
        ),
        ProFeature(
            icon = R.drawable.icon_pro_calendar_export,
            title = "Sync your schedule",
            text = "Export your shifts to external calendars like iCloud or Google Calendar."
        ),
        ProFeature(
            icon = R.drawable.icon_pro_pdf_export,
            title = "PDF Schedule Export",
            text = "Export your shift schedule to PDF for easy printing or tracking of your working hours."
        ),
        ProFeature(
            icon = R.drawable.icon_pro_calendar_events,
            title = "Integrated Calendar Events",
            text = "Access events from external calendars (e.g., Google Calendar) directly within Zentalin."
        ),
    ),
    faq = listOf(
        QuestionAnswer(
            "How does the premium plan help me?",
            """
            The Premium Plan helps you organize your schedule more efficiently. You can create unlimited shifts, set reminders, and sync your schedule with calendars like Google or Apple. Additionally, you can easily export your schedule as a PDF and use the app without ads. This keeps you organized and allows you to focus fully on your work.
        """.trimIndent()
        ),
        QuestionAnswer(
            "How can I cancel my subscription?",
            """
            The Premium Plan helps you organize your schedule more efficiently... 
        """.trimIndent()
        ),
        QuestionAnswer(
            "What are the benefits of Lifetime plan?",
            """
            The Premium Plan helps you organize your schedule more efficiently... 
        """.trimIndent()
        ),
        QuestionAnswer(
            "How do app subscriptions work?",
            """
            The Premium Plan helps you organize your schedule more efficiently... 
        """.trimIndent()
        ),
    ),
    footerLoading = false,
)

/**
 * Limits the width to the card_width_max dimension; a value of 0 means no limit.
 */
@Composable
fun Modifier.maxCardWidth(): Modifier {
    // Reads `card_width_max` in dp. A value of exactly 0 means no cap, and the modifier chain
    // comes back unchanged.
    return if (dimensionResource(R.dimen.card_width_max).value == 0f) {
        this
    } else {
        // `widthIn(max = …)` sets only an upper bound. With a 600dp resource, a 400dp-wide screen
        // still gets 400dp, and a tablet gets at most 600dp. The resource is read a second time
        // here, since the value from the check above was not kept.
        this.widthIn(max = dimensionResource(R.dimen.card_width_max))
    }
}
