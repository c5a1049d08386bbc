/*
 * Fragment helpers: one adds a fragment to a container inside a single back-stack transaction, and
 * two wrap platform calls that can throw, logging the exception rather than letting it escape.
 */
package app.zentalin.common.ui.components

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import app.zentalin.common.utils.Log

fun FragmentManager.showFragment(
    fragment: Fragment,
    containerId: Int = android.R.id.content,
    tag: String? = fragment.javaClass.name
) {
    // The tag names both the fragment and its back-stack entry.
    beginTransaction()
        .add(containerId, fragment, tag)
        .addToBackStack(tag)
        .commit()
}

fun Fragment.getParentFragmentManagerOrNull(): FragmentManager? {
    try {
        return parentFragmentManager
    } catch (e: Exception) {
        Log.d(e)
        return null
    }
}

fun DialogFragment.safeDismiss(allowStateLoss: Boolean) {
    try {
        if (allowStateLoss) dismissAllowingStateLoss()
        else dismiss()
    } catch (e: Exception) {
        Log.w("${this.tag}: safeDismiss - ${e.message}")
    }
}
