@file:JvmName("AppModuleKt")

package app.zentalin.main.di

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf

/**
 * Reading this before initAppModule runs throws UninitializedPropertyAccessException.
 */
lateinit var appModuleInstance: AppModule

/**
 * The same instance for callers that use the getter form.
 */
@JvmName("requireAppModuleInstance")
fun getAppModuleInstance(): AppModule = appModuleInstance

/**
 * CompositionLocal for AppModule, providing it as compose state
 */
val LocalAppModule = compositionLocalOf<AppModule?> { null }

fun initAppModule(
    context: Context,
    force: Boolean = false,
) {
    // Repeat calls keep the existing instance. Only force builds a new one.
    if (::appModuleInstance.isInitialized && !force) return
    appModuleInstance = AppModuleImpl(context)
}

/**
 * Provides appModuleInstance as LocalAppModule to content.
 */
@Composable
fun ProvideAppModule(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalAppModule provides appModuleInstance) {
        content()
    }
}
