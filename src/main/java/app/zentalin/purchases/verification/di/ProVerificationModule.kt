package app.zentalin.purchases.verification.di

import app.zentalin.purchases.ProStatusObserver
import app.zentalin.purchases.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.purchases.verification.domain.ProVerificationRepository

/**
 * Exposes the Pro-status pieces so that callers depend on this interface rather than on how they
 * are built.
 */
interface ProVerificationModule {
    // The central hub for getting the current Pro status.
    val proFeaturesActive: ProFeaturesActiveUseCase

    // The repository that handles the communication with the Play Store and the backend.
    val repository: ProVerificationRepository

    // Observes changes of the Pro status.
    val proStatusObserver: ProStatusObserver
}
