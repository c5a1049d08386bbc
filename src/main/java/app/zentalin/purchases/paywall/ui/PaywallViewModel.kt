/*
 * Drives a paywall screen by merging user-editable inputs, the Play Billing product list and
 * reviews into one UI state, and by turning UI events into state changes, purchases and navigation
 * events. Collecting uiState starts loading of reviews and products, and each product emission may
 * preselect the yearly product. A Buy event launches the billing flow, and its response code
 * decides whether the purchases go to the verification repository. Verification either posts an
 * activation notice and closes the paywall, or sets an error. All mutable screen state lives in
 * the inputs flow and is changed only through atomic update calls.
 */
package app.zentalin.purchases.paywall.ui

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.di.AppModule
import app.zentalin.purchases.paywall.domain.PaywallProduct
import app.zentalin.purchases.paywall.domain.PaywallRepository
import app.zentalin.purchases.playbilling.PlayBillingManager
import app.zentalin.purchases.playbilling.PlayBillingPurchaseResult
import app.zentalin.purchases.verification.domain.ProVerificationRepository
import app.zentalin.purchases.verification.domain.PurchaseResult
import app.zentalin.ui.messagebus.NotificationCenter
import app.zentalin.ui.messagebus.NotificationMessage
import app.zentalin.util.nothing
import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PaywallViewModel(
    private val paywallRepository: PaywallRepository,
    private val proVerificationRepository: ProVerificationRepository,
    private val uiStateFactory: PaywallUiStateFactory,
    private val playBillingManager: PlayBillingManager,
    private val productMapper: ProductMapper,
    private val notificationCenter: NotificationCenter
) : ViewModel() {

    /**
     * An unlimited buffer keeps events until the screen collects them, and receiveAsFlow hands
     * each event to just one collector, so a close request is neither dropped nor replayed.
     */
    private val navEventChannel = Channel<PaywallNavigationEvent>(Channel.UNLIMITED)
    val navEvent = navEventChannel.receiveAsFlow()

    /**
     * Holds the selected product, the current error and the purchasing flag, which the factory
     * renders together with products and reviews.
     */
    private val inputs = MutableStateFlow(PaywallInputs())
    
    private val reviewsFlow = paywallRepository.reviews
    /**
     * When the product list emits and no product is selected yet, the yearly product is
     * selected; an earlier choice is kept. If the list lacks it, the current selection stays.
     */
    private val productsFlow: Flow<List<PaywallProduct>> = playBillingManager.productDetails
        .map { details -> 
            details.map { productMapper.map(it) }
        }
        .onEach { products ->
            // Update selected product when products are loaded
            products.find { it.productId == "zentalin_pro_yearly" }?.let { selected ->
                inputs.update { if (it.selectedProduct == null) it.copy(selectedProduct = selected) else it }
            }
        }

    /**
     * combine emits only after inputs, products and reviews have each emitted once, so the state
     * stays Initial until then. With WhileSubscribed, onStart runs again whenever collection
     * restarts after all subscribers have left, which reloads the data.
     */
    val uiState = combine(inputs, productsFlow, reviewsFlow) { currentInputs, products, reviews ->
        uiStateFactory.create(
            inputs = currentInputs,
            products = products,
            reviews = reviews
        )
    }.onStart { 
        // Load data whenever collection starts
        viewModelScope.launch { paywallRepository.loadReviews() }
        // loadProducts launches its own coroutine, so onStart returns without waiting for the
        // billing query.
        loadProducts() 
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        PaywallUiState.Initial
    )

    fun handleUiEvent(event: PaywallUiEvent) {
        when (event) {
            is PaywallUiEvent.Buy -> {
                // A Buy event with no selected product is ignored.
                inputs.value.selectedProduct?.let { product ->
                    purchase(product, event.activity)
                }
            }
            is PaywallUiEvent.SelectedProductChanged -> {
                inputs.update { it.copy(selectedProduct = event.product) }
            }
            PaywallUiEvent.RetryLoadProducts -> {
                // The error is cleared before the reload, so the UI leaves the error state; a
                // second failure sets it again.
                inputs.update { it.copy(error = PaywallError.NONE) }
                loadProducts()
            }
            is PaywallUiEvent.HideError -> {
                inputs.update { it.copy(error = PaywallError.NONE) }
            }
            PaywallUiEvent.ClosePaywall -> {
                navEventChannel.trySend(PaywallNavigationEvent.ClosePaywall)
            }
        }
    }

    /**
     * Builds the view model from the shared AppModule, taking most dependencies from its paywall
     * submodule.
     */
    class Factory(private val appModule: AppModule) {
        fun create(): PaywallViewModel {
            return PaywallViewModel(
                paywallRepository = appModule.paywallModule.repository,
                proVerificationRepository = appModule.proVerificationModule.repository,
                uiStateFactory = appModule.paywallModule.uiStateFactory,
                playBillingManager = appModule.paywallModule.playBillingManager,
                productMapper = appModule.paywallModule.productMapper,
                notificationCenter = appModule.notificationCenter
            )
        }
    }

    private fun purchase(
        product: PaywallProduct,
        activity: Activity,
    ) {
        // The flag is set before the billing flow starts, so the UI can block repeated taps at
        // once.
        inputs.update { it.copy(isPurchasing = true) }

        viewModelScope.launch {
            val purchaseResult = playBillingManager.launchBillingFlow(
                productId = product.productId,
                offerToken = product.offerToken,
                activity = activity
            )
            if (purchaseResult != null) {
                onPurchaseResult(purchaseResult)
            }
        }
    }

    /**
     * Only failure is recorded here. On success, the products reach the UI through the
     * productDetails flow rather than through this result.
     */
    private fun loadProducts() {
        viewModelScope.launch {
            val result = playBillingManager.loadProducts()
            if (result.isFailure) {
                inputs.update { it.copy(error = PaywallError.PRODUCTS_ERROR) }
            }
        }
    }

    private suspend fun onPurchaseResult(
        purchaseResult: PlayBillingPurchaseResult,
    ) {
        // OK and ITEM_ALREADY_OWNED both go on to verification, so an owned item can still unlock
        // the pro features.
        val shouldHandlePurchase = when (purchaseResult.billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK,
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                nothing
                true
            }

            // A cancel only clears the purchasing flag and shows no error.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                inputs.update { it.copy(isPurchasing = false) }
                false
            }

            else -> {
                inputs.update { it.copy(error = PaywallError.PURCHASE_ERROR, isPurchasing = false) }
                false
            }
        }

        if (shouldHandlePurchase) {
            val domainPurchases = purchaseResult.purchases.map { toDomain(it) }
            // The repository's Result is read twice below: once for the verification outcome and
            // once for a thrown failure.
            val result = proVerificationRepository.handlePurchase(domainPurchases)
            result
                .onSuccess { result ->
                    when (result) {
                        PurchaseResult.Success -> {
                            // The notice is posted before the close event is sent, while the view
                            // model is still active.
                            notificationCenter.post(NotificationMessage.ProFeaturesActivated)
                            navEventChannel.trySend(PaywallNavigationEvent.ClosePaywall)
                        }

                        PurchaseResult.VerifyTokenFailed -> {
                            inputs.update { it.copy(error = PaywallError.PURCHASE_ERROR) }
                        }

                        PurchaseResult.Pending -> {
                            inputs.update { it.copy(error = PaywallError.PURCHASE_PENDING) }
                        }
                    }
                }

            result
                .onFailure {
                    inputs.update { it.copy(error = PaywallError.PURCHASE_ERROR) }
                }

            // The flag is cleared after every verification outcome, including success and failure.
            inputs.update { it.copy(isPurchasing = false) }
        }
    }
}
