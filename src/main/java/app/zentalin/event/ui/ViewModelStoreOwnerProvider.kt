/*
 * Adapts a producer lambda to a function object. Each call runs the producer again, with nothing
 * cached.
 */
package app.zentalin.event.ui

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
