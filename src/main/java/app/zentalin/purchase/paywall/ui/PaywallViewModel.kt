/*
 * Drives a purchase screen by merging user-driven inputs, billing product details mapped to
 * PaywallProduct and static reviews into one PaywallUiState, and by turning UI events into billing
 * calls or one-shot navigation events. Products are requested from PlayBillingManager when the
 * state flow gains a collector, and they arrive through its productDetails flow rather than
 * through the load call's return value. A purchase runs the billing flow and then verification
 * through ProVerificationRepository. Each outcome either writes an error or loading flag back into
 * the shared inputs flow or sends a navigation event.
 */
package app.zentalin.purchase.paywall.ui

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.reviews.domain.ReviewsRepository
import app.zentalin.common.utils.Preferences
import app.zentalin.devtools.developerSettingsEnabled
import app.zentalin.main.di.AppModule
import app.zentalin.purchase.paywall.domain.PaywallProduct
import app.zentalin.purchase.playbilling.PlayBillingManager
import app.zentalin.purchase.playbilling.PlayBillingPurchaseResult
import app.zentalin.purchase.verification.domain.ProVerificationRepository
import app.zentalin.purchase.verification.domain.PurchaseResult
import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

internal class PaywallViewModel(
    private val origin: PaywallOrigin,
    private val reviewsRepository: ReviewsRepository,
    private val proVerificationRepository: ProVerificationRepository,
    private val uiStateFactory: PaywallUiStateFactory,
    private val playBillingManager: PlayBillingManager,
    private val productMapper: ProductMapper,
    private val notificationCenter: NotificationCenter,
    private val prefs: Preferences,
) : ViewModel() {

    /**
     * Unlimited capacity means trySend never fails for lack of room, so navigation events sent
     * before the screen collects are buffered rather than dropped; receiveAsFlow hands each event
     * to only one collector.
     */
    private val navEventChannel: Channel<PaywallNavigationEvent> = Channel(capacity = Channel.UNLIMITED)
    val navEvent: Flow<PaywallNavigationEvent> = navEventChannel.receiveAsFlow()

    /**
     * Holds the selection, error and loading flag, which both UI events and purchase outcomes
     * change; uiState is recomputed whenever it changes.
     */
    private val inputs = MutableStateFlow(
        value = PaywallInputs()
    )

    /**
     * Maps every productDetails emission into domain products; the side effect below runs on each
     * emission but fills the selection only while it is still null.
     */
    private val productsFlow = playBillingManager.productDetails
        .map { products ->
            products.map(productMapper::map)
        }
        .onEach { products ->
            // Preselect the yearly product once it is available, keeping an earlier choice
            products.find { it.productId == "zentalin_pro_yearly" }?.let { product ->
                inputs.update { if (it.selectedProduct == null) it.copy(selectedProduct = product) else it }
            }
        }

    /**
     * combine emits nothing until each of the three sources has emitted once, so the screen shows
     * Initial until both products and reviews arrive.
     */
    val uiState: StateFlow<PaywallUiState> = combine(
        inputs,
        productsFlow,
        reviewsRepository.observeStaticReviews(),
        transform = uiStateFactory::create,
    )
        .onStart {
            // With WhileSubscribed and its default zero stop timeout, the upstream stops when the
            // last collector leaves, so every new collection runs this again and reloads products.
            loadProducts()
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), PaywallUiState.Initial)

    private suspend fun onPurchaseResult(result: PlayBillingPurchaseResult, productId: String) {
        // ITEM_ALREADY_OWNED takes the same path as OK, so an owned product is still verified and
        // can still close the screen.
        when (result.billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK, BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                val transactions = result.purchases.map { it.toDomain() }
                // A failed Result and a VerifyTokenFailed outcome both end as PURCHASE_ERROR,
                // while Pending gets its own error.
                proVerificationRepository.handlePurchase(transactions)
                    .onSuccess { verificationResult ->
                        when (verificationResult) {
                            PurchaseResult.Success -> {
                                // Stores the id captured when the flow was launched, not the
                                // current selection, which the user may have changed in the
                                // meantime.
                                prefs.lastPurchasedProductId = productId
                                if (developerSettingsEnabled()) {
                                    notificationCenter.post(NotificationMessage.ProFeaturesActivated)
                                }
                                // Onboarding closes directly, while the Default origin asks the
                                // screen to request a review before closing.
                                navEventChannel.trySend(
                                    when (origin) {
                                        PaywallOrigin.Onboarding -> PaywallNavigationEvent.Close
                                        PaywallOrigin.Default -> PaywallNavigationEvent.RequestReviewAndClose
                                    }
                                )
                            }

                            PurchaseResult.VerifyTokenFailed -> {
                                inputs.update { it.copy(error = PaywallError.PURCHASE_ERROR) }
                            }

                            PurchaseResult.Pending -> {
                                inputs.update { it.copy(error = PaywallError.PURCHASE_PENDING) }
                            }
                        }
                    }
                    .onFailure {
                        inputs.update { it.copy(error = PaywallError.PURCHASE_ERROR) }
                    }
                // Runs after the verification branch whatever its outcome, so the loading flag
                // clears on success too, alongside the navigation event.
                inputs.update { it.copy(purchaseLoading = false) }
            }

            // A user cancel clears loading without setting an error.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                inputs.update { it.copy(purchaseLoading = false) }
            }

            else -> {
                inputs.update { it.copy(error = PaywallError.PURCHASE_ERROR, purchaseLoading = false) }
            }
        }
    }

    private fun purchase(selectedProduct: PaywallProduct, activity: Activity) {
        // Set before the coroutine starts so the loading state shows at once.
        inputs.update { it.copy(purchaseLoading = true) }

        viewModelScope.launch {
            val productId = selectedProduct.productId
            val result = playBillingManager.launchBillingFlow(
                productId = productId,
                offerToken = selectedProduct.offerToken,
                activity = activity
            ) ?: return@launch

            onPurchaseResult(result, productId)
        }
    }

    private fun loadProducts() {
        viewModelScope.launch {
            // Only failure is handled here; loaded products reach the screen through
            // productDetails in productsFlow.
            val result = playBillingManager.loadProducts()
            if (result.isFailure) {
                inputs.update { it.copy(error = PaywallError.PRODUCTS_ERROR) }
                return@launch
            }
        }
    }

    fun handleUiEvent(event: PaywallUiEvent) {
        when (event) {
            is PaywallUiEvent.Buy -> {
                // Buying does nothing until a product is selected, either by the user or by the
                // yearly preselection.
                inputs.value.selectedProduct?.let { selectedProduct ->
                    purchase(selectedProduct, event.activity)
                }
            }

            is PaywallUiEvent.SelectedProductChanged -> {
                inputs.update { it.copy(selectedProduct = event.product) }
            }

            PaywallUiEvent.RetryLoadProducts -> {
                // Clearing first means a repeated PRODUCTS_ERROR shows as a new state change,
                // since StateFlow does not emit a value equal to the current one.
                inputs.update { it.copy(error = PaywallError.NONE) }
                loadProducts()
            }

            is PaywallUiEvent.HideError -> {
                inputs.update { it.copy(error = PaywallError.NONE) }
            }

            PaywallUiEvent.ClosePaywall -> {
                navEventChannel.trySend(PaywallNavigationEvent.Close)
            }
        }
    }

    /**
     * Builds the view model from dependencies held by AppModule, with only origin varying per
     * call.
     */
    class Factory(private val appModule: AppModule) {
        fun create(origin: PaywallOrigin): PaywallViewModel {
            return PaywallViewModel(
                origin = origin,
                reviewsRepository = appModule.reviewsModule.reviewsRepository,
                proVerificationRepository = appModule.proVerificationModule.repository,
                uiStateFactory = appModule.paywallModule.uiStateFactory,
                playBillingManager = appModule.paywallModule.playBillingManager,
                productMapper = appModule.paywallModule.productMapper,
                notificationCenter = appModule.notificationCenter,
                prefs = appModule.preferences,
            )
        }
    }
}
