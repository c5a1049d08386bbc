/*
 * Declares the onboarding dependency contract, exposing the configure use case.
 */
package app.zentalin.onboarding.di

import app.zentalin.onboarding.domain.ConfigureAppUseCase

interface OnboardingModule {
    val configureAppUseCase: ConfigureAppUseCase
}
