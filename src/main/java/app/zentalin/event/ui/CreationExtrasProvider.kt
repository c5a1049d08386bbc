/*
 * Supplies CreationExtras for building a ViewModel. Extras from the explicit producer win.
 * Otherwise the lazy owner is resolved and its default extras are used, or an empty set when it
 * has no default factory.
 */
package app.zentalin.event.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import kotlin.Lazy

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val explicitExtras = extrasProducer?.invoke()
        if (explicitExtras != null) {
            return explicitExtras
        }
        // The lazy owner is forced only here, so a non-null explicit result never resolves it.
        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
