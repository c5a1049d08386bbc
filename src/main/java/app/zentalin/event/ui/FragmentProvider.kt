/*
 * Wraps a fragment as a function value that returns the same instance on every call.
 */
package app.zentalin.event.ui

import androidx.fragment.app.Fragment

class FragmentProvider(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
