/*
 * Renders the paywall screen from a ready Content state: a scaffold whose bottom bar holds the
 * footer with buy and retry, and a scrolling column with logo, feature carousel, product choice,
 * optional reviews, pro features, optional FAQ and legal text. User actions never change state
 * here; each one becomes a PaywallUiEvent passed to handleUiEvent, so the caller owns the state
 * and sends back a new one. The error field drives the footer and two stacked dialogs, one for
 * each purchase error value. Helpers below supply headline styling, a light-theme-only border and
 * a width cap read from a dimension resource.
 */
package app.zentalin.purchases.paywall.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.purchases.paywall.domain.PaywallProduct
import app.zentalin.purchases.paywall.domain.ProFeature
import app.zentalin.purchases.paywall.domain.QuestionAnswer
import app.zentalin.purchases.paywall.domain.Review
import app.zentalin.purchases.paywall.ui.components.PaywallFAQ
import app.zentalin.purchases.paywall.ui.components.PaywallFeatureCarousel
import app.zentalin.purchases.paywall.ui.components.PaywallFooter
import app.zentalin.purchases.paywall.ui.components.PaywallLegalText
import app.zentalin.purchases.paywall.ui.components.PaywallProFeatures
import app.zentalin.purchases.paywall.ui.components.PaywallReviews
import app.zentalin.purchases.paywall.ui.components.ProductSelection
import app.zentalin.ui.components.CloseButton
import app.zentalin.ui.dialog.MessageDialog
import app.zentalin.ui.dialog.MessageDialogButton
import app.zentalin.ui.theme.Theme

/**
 * Stateless: it reads only uiState and showClose, and every interaction leaves through
 * handleUiEvent. The modifier goes on the outer scrolling column, not on the Scaffold, so a
 * caller's size or padding applies to the body and not to the footer.
 */
@Composable
fun PayWallScreenContent(
    uiState: PaywallUiState.Content,
    handleUiEvent: (PaywallUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    showClose: Boolean = false
) {
    // Can be null when no activity hosts the composition; then a buy tap in the footer sends
    // nothing, because the Buy event carries the activity.
    val activity = LocalActivity.current

    // The footer sits in bottomBar so it stays fixed while the body scrolls; Scaffold reports the
    // bar's height in paddingValues, which the body must apply.
    Scaffold(
        bottomBar = {
            PaywallFooter(
                selectedProduct = uiState.selectedProduct,
                error = uiState.error,
                isLoading = uiState.footerLoading,
                onBuy = { activity?.let { handleUiEvent(PaywallUiEvent.Buy(it)) } },
                clickRetry = { handleUiEvent(PaywallUiEvent.RetryLoadProducts) }
            )
        },
    ) { paddingValues ->

        val scrollState = rememberScrollState()

        // The Box lets the dialogs and the close button overlay the scrolling column; children
        // declared later are drawn on top.
        Box {
            // Padding comes after verticalScroll, so the scaffold insets become part of the
            // scrolled content instead of shrinking the viewport, and the last items can scroll
            // clear of the footer. The background comes first, so it also covers the inset area.
            Column(
                modifier = modifier.fillMaxWidth()
                    .background(Theme.colors.backgroundSecondary)
                    .verticalScroll(scrollState)
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Padding comes before the width cap, so maxCardWidth limits the content inside
                // the padding, and the strip can be the cap plus twice table_padding wide; the
                // parent's CenterHorizontally keeps it centered.
                Column(
                    modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.table_padding))
                        .maxCardWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(Modifier.height(14.dp))

                    // The semantics label gives the logo pair one accessible name, which is why
                    // both images pass a null contentDescription. align centers this row even
                    // though its column aligns children to the start.
                    Row(
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                            .padding(vertical = 36.dp)
                            .height(30.dp)
                            .semantics { contentDescription = "Zentalin Pro" },
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // fillMaxHeight makes both images fill the 30dp row height; only this logo
                        // is tinted with textPrimary to follow the theme, while the tag image
                        // keeps its own colors.
                        Image(
                            painter = painterResource(R.drawable.zentalin_logo),
                            contentDescription = null,
                            modifier = Modifier.fillMaxHeight(),
                            colorFilter = ColorFilter.tint(Theme.colors.textPrimary)
                        )

                        Image(
                            painter = painterResource(R.drawable.paywall_pro_tag),
                            contentDescription = null,
                            modifier = Modifier.fillMaxHeight()
                        )
                    }

                    PaywallFeatureCarousel()

                    Spacer(Modifier.height(36.dp))

                    // Selecting only raises SelectedProductChanged; the highlighted product
                    // changes when the caller sends back a state with a new selectedProduct.
                    ProductSelection(
                        products = uiState.products,
                        selectedProduct = uiState.selectedProduct,
                        error = uiState.error,
                        onProductSelected = { product ->
                            handleUiEvent(PaywallUiEvent.SelectedProductChanged(product))
                        }
                    )

                    // This 16dp horizontal padding adds to table_padding, so the lower sections
                    // are narrower than the product selection above them.
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // review section
                        if (uiState.reviews.isNotEmpty()) {
                            // The headline and the list appear together or not at all, so an empty
                            // reviews list leaves no heading without content.
                            PaywallSectionHeadline(stringResource(R.string.paywall_headline_reviews))
                            PaywallReviews(reviews = uiState.reviews)
                        }

                        // Unlike reviews and FAQ, this section has no empty check, so its headline
                        // shows even when proFeatures is empty.
                        PaywallSectionHeadline(stringResource(R.string.paywall_headline_pro_features))
                        PaywallProFeatures(features = uiState.proFeatures)

                        // faq section
                        if (uiState.faq.isNotEmpty()) {
                            PaywallSectionHeadline(stringResource(R.string.paywall_headline_faq))
                            // The FAQ gets its own maxCardWidth cap inside the already capped
                            // column.
                            PaywallFAQ(questions = uiState.faq, modifier = Modifier.maxCardWidth())
                        }

                        // The legal text reuses the headline padding: 50dp above and 25dp below,
                        // none at the sides.
                        PaywallLegalText(modifier = Modifier.fillMaxWidth().padding(SECTION_HEADLINE_PADDING))

                        Spacer(Modifier.height(42.dp))
                    }
                }
            }

            // Visible only while error equals PURCHASE_ERROR. Both the button and dismissal send
            // HideError, and the dialog goes away once the caller's new state carries another
            // error value.
            MessageDialog(
                isVisible = uiState.error == PaywallError.PURCHASE_ERROR,
                message = stringResource(R.string.cloud_error),
                title = stringResource(R.string.oops),
                buttons = listOf(
                    MessageDialogButton().apply {
                        text = stringResource(R.string.Ok)
                        textColor = Theme.colors.textWhite
                        backgroundColor = Theme.colors.buttonPositive
                        action = {
                            handleUiEvent(PaywallUiEvent.HideError)
                        }
                    }
                ),
                onDismiss = { handleUiEvent(PaywallUiEvent.HideError) }
            )

            // For PURCHASE_PENDING the OK button sends only ClosePaywall, while dismissing sends
            // HideError and then ClosePaywall, in that order.
            MessageDialog(
                isVisible = uiState.error == PaywallError.PURCHASE_PENDING,
                message = stringResource(R.string.paywall_purchase_pending),
                title = stringResource(R.string.oops),
                buttons = listOf(
                    MessageDialogButton().apply {
                        text = stringResource(R.string.Ok)
                        textColor = Theme.colors.textWhite
                        backgroundColor = Theme.colors.buttonPositive
                        action = { handleUiEvent(PaywallUiEvent.ClosePaywall) }
                    }
                ),
                onDismiss = {
                    handleUiEvent(PaywallUiEvent.HideError)
                    handleUiEvent(PaywallUiEvent.ClosePaywall)
                }
            )

            // Declared last in the Box so it is drawn above the content and the dialogs; the
            // scaffold's top padding keeps it below the top inset, and TopEnd pins it to the top
            // end corner.
            if (showClose) {
                CloseButton(
                    onClick = { handleUiEvent(PaywallUiEvent.ClosePaywall) },
                    modifier = Modifier
                        .padding(top = paddingValues.calculateTopPadding())
                        .align(Alignment.TopEnd)
                )
            }
        }
    }
}

/**
 * The caller's modifier comes first in the chain, so its modifiers sit outside the full width and
 * SECTION_HEADLINE_PADDING added here.
 */
@Composable
private fun PaywallSectionHeadline(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier.fillMaxWidth().padding(SECTION_HEADLINE_PADDING),
        style = Theme.types.display,
        color = Theme.colors.textPrimary,
    )
}

/**
 * Shared by the section headlines and the legal text, so the vertical rhythm between sections is
 * the same.
 */
private val SECTION_HEADLINE_PADDING =
    PaddingValues(start = 0.dp, top = 50.dp, end = 0.dp, bottom = 25.dp)

/**
 * Returns null in dark theme, meaning no border, and follows the system dark setting through
 * isSystemInDarkTheme. In light theme a width of 1.dp gives a 1dp stroke in PAYWALL_ITEM_BORDER.
 */
@Composable
fun getPaywallBorder(width: Dp): BorderStroke? {
    return when {
        isSystemInDarkTheme() -> null
        else -> BorderStroke(width, PAYWALL_ITEM_BORDER)
    }
}

/**
 * An opaque ARGB color, used only for the light-theme border.
 */
private val PAYWALL_ITEM_BORDER = Color(0xFF_eaeaea)

/**
 * A card_width_max of 0dp means no cap and returns the receiver unchanged. Any other value adds
 * widthIn(max): with 600dp, an element stays at most 600dp wide but can still shrink on narrower
 * screens.
 */
@Composable
fun Modifier.maxCardWidth(): Modifier {
    val maxCardWidth = dimensionResource(R.dimen.card_width_max)
    return if (maxCardWidth == 0.dp) this else widthIn(max = maxCardWidth)
}

/**
 * A fixed Content state built from literal values: three products, three reviews, four pro
 * features, four FAQ entries, no error and no footer loading. selectedProduct is a separate
 * instance whose freeTrialDescription differs from the yearly entry in products.
 */
private val PaywallUiStateContentPreview = PaywallUiState.Content(
    products = listOf(
        PaywallProduct(
            identifier = "monthly",
            title = "Monthly",
            price = "$3.99/month",
            action = "Subscribe",
        ),
        PaywallProduct(
            identifier = "yearly",
            title = "Yearly",
            price = "7 days free, then $9.99/year",
            action = "Try free",
            freeTrialDescription = "Kostenlose Testversion, was passiert wenn das ganz lang ist"
        ),
        PaywallProduct(
            identifier = "lifetime",
            title = "Lifetime",
            price = "$29.99",
            action = "Buy once",
        ),
    ),
    selectedProduct = PaywallProduct(
        identifier = "yearly",
        title = "Yearly",
        price ="7 days free, then $9.99/year",
        action = "Try free",
        freeTrialDescription = "Kostenlose Testversion, was passiert wenn das hier ganz lang ist"
    ),
    reviews = listOf(
        Review(
            nickname = "ShiftFan12",
            text = "Beste Schichtplan-App! Ich benutze diese App seit einem Jahr und bin super zufrieden damit!"
        ),
        Review(
            nickname = "night.nurse",
            text = "Beste Schichtplan-App! Ich benutze diese App seit einem Jahr und bin super zufrieden damitci"
        ),
        Review(
            nickname = "SamLee",
            text = "Beste Schichtplan-App! Ich benutze diese App seit einem Jahr und bin super zufrieden damit!"
        ),
    ),
    proFeatures = listOf(
        ProFeature(
            image = R.drawable.ic_pro_ads,
            title = "Say goodbye to Ads",
            description = "Remove ads and manage your schedule without distractions."
        ),
        ProFeature(
            image = R.drawable.ic_pro_calendar_export,
            title = "Sync your schedule",
            description = "Export your shifts to external calendars like iCloud or Google Calendar."
        ),
        ProFeature(
            image = R.drawable.ic_pro_pdf_export,
            title = "PDF Schedule Export",
            description = "Export your shift schedule to PDF for easy printing or tracking of your working hours."
        ),
        ProFeature(
            image = R.drawable.ic_pro_calendar_events,
            title = "Integrated Calendar Events",
            description = "Access events from external calendars (e.g., Google Calendar) directly within Zentalin."
        ),
    ),
    faq = listOf(
        QuestionAnswer(
            question = "How does the premium plan help me?",
            answer = "The Premium Plan helps you organize your schedule more efficiently. You can create unlimited shifts, set reminders, and sync your schedule with calendars like Google or Apple. Additionally, you can easily export your schedule as a PDF and use the app without ads. This keeps you organized and allows you to focus fully on your work."
        ),
        QuestionAnswer(
            question = "How can I cancel my subscription?",
            answer = "The Premium Plan helps you organize your schedule more efficiently... "
        ),
        QuestionAnswer(
            question = "What are the benefits of Lifetime plan?",
            answer = "The Premium Plan helps you organize your schedule more efficiently... "
        ),
        QuestionAnswer(
            question = "How do app subscriptions work?",
            answer = "The Premium Plan helps you organize your schedule more efficiently... "
        )
    ),
    error = PaywallError.NONE,
    footerLoading = false
)
