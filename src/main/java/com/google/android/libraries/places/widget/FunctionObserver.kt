/*
 * Adapts a (Any?) -> Unit function to the LiveData Observer interface, with onChanged passing each
 * value straight to it. Equality and hash use only the wrapped function.
 */
package com.google.android.libraries.places.widget

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Wraps a function in an `Observer`. Equality compares the wrapped functions.
 */
internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun equals(other: Any?): Boolean {
        // Anything that is not both an Observer and a FunctionAdapter is unequal, even when it
        // wraps the same function.
        return if (other !is Observer<*> || other !is FunctionAdapter) {
            false
        } else functionDelegate == other.functionDelegate
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(`object`: Any?) {
        function.invoke(`object`)
    }

}
