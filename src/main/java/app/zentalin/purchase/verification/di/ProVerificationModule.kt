/*
 * Declares a container that exposes the verification repository, a pro-status observer, a
 * lifecycle observer and a pro-features use case as read-only properties, leaving how each is
 * built and shared to implementations.
 */
package app.zentalin.purchase.verification.di

import app.zentalin.purchase.ProStatusObserver
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.purchase.verification.domain.ProVerificationLifecycleObserver
import app.zentalin.purchase.verification.domain.ProVerificationRepository

interface ProVerificationModule {
    val repository: ProVerificationRepository

    val proStatusObserver: ProStatusObserver

    val proVerificationLifecycleObserver: ProVerificationLifecycleObserver

    val proFeaturesActive: ProFeaturesActiveUseCase
}
