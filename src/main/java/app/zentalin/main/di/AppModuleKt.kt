@file:JvmName("AppModuleKt")

package app.zentalin.main.di

import android.content.Context

import androidx.compose.runtime.compositionLocalOf

/**
 * Reading this before initAppModule runs throws UninitializedPropertyAccessException.
 */
lateinit var AppModuleInstance: AppModule

/**
 * CompositionLocal for AppModule, providing it as compose state
 */
val LocalAppModule = compositionLocalOf<AppModule?> { null }

fun initAppModule(
    context: Context,
    force: Boolean = false,
) {
    // Repeat calls keep the existing instance. Only force builds a new one.
    if (::AppModuleInstance.isInitialized && !force) return
    AppModuleInstance = AppModuleImpl(context)
}
