/*
 * Shows a full-screen search fragment over the activity content. One tag string is used to look
 * the fragment up, to name its back stack entry and to pop it. showIn stores the query in the
 * arguments bundle. onCreateView reads the query back and passes it to SearchScreen. That screen's
 * callbacks open an event's detail on the activity's fragment manager or pop this fragment. When
 * the platform search feature check fails, the fragment shows an empty View instead.
 */
package app.zentalin.search.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.zentalin.common.ui.components.getParentFragmentManagerOrNull
import app.zentalin.common.utils.AndroidFeatures
import app.zentalin.event.ui.detail.EventDetailFragment

class CalendarSearchFragment : Fragment() {

    companion object {
        fun showIn(fragmentManager: FragmentManager, query: String? = null) {
            val fragmentTag = "CalendarSearchFragment"
            // If a fragment with this tag is already present, the call returns early, so repeated
            // calls never stack a second search screen.
            if (fragmentManager.findFragmentByTag(fragmentTag) != null) {
                return
            }
            val fragment = CalendarSearchFragment()
            fragment.arguments = Bundle().apply {
                // A null query is stored as it is; onCreateView later turns it into an empty
                // string.
                putString("query", query)
            }
            // The back stack entry is named with the same tag, so closeScreen can pop exactly this
            // entry by name.
            fragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, fragmentTag)
                .addToBackStack(fragmentTag)
                .commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // When the feature check fails, a blank View is returned, so no search UI is composed and
        // neither callback is wired.
        if (!AndroidFeatures.platformAppSearch()) {
            return View(inflater.context)
        }

        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, so the
            // Compose content ends together with the fragment's view.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )

            setContent {
                val query = arguments?.getString("query") ?: ""
                SearchScreen(
                    query = query,
                    openEvent = { item ->
                        EventDetailFragment.showIn(
                            requireActivity().supportFragmentManager,
                            item.event,
                            item.sourceDay,
                            item.recurringInstanceStartDay,
                            item.recurringInstanceEndDay,
                        )
                    },
                    closeScreen = {
                        this@CalendarSearchFragment.getParentFragmentManagerOrNull()
                            ?.popBackStack("CalendarSearchFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    },
                )
            }
        }
    }
}
