/*
 * Shows a three-page horizontal picker of calendar display styles and saves the chosen one to
 * preferences when the user confirms. The pager gets its adapter, page transformer and page
 * callback only after its first layout with a non-zero size. The page callback keeps selectedIndex
 * current, and setViewModeAndExit reads it when the footer button or a tap on the centred image
 * confirms the choice. The activity then broadcasts the preference change, returns RESULT_OK and
 * finishes.
 */
package app.zentalin.onboarding.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import app.zentalin.R
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.view.ViewMode1
import app.zentalin.common.utils.Constants

class IntroViewModeActivity: BaseActivity() {

    /**
     * Assigned in onCreate, before anything else reads it.
     */
    lateinit var pager: ViewPager2
    /**
     * The position of the centred page. It is written only by the page callback and read when the
     * choice is confirmed. It starts at 0, so confirming before any swipe keeps the current
     * preferences.
     */
    var selectedIndex = 0

    override fun headline(): String {
        return getString(R.string.Calendar)
    }

    override fun subHeadline(): String {
        return getString(R.string.choose_your_preference)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.intro_view_mode)
        pager = findViewById(R.id.intro_view_mode_pager)

        val headerView = findViewById<ViewGroup>(R.id.intro_header)
        val headerParams = headerView.layoutParams as RelativeLayout.LayoutParams
        // Moves the header down by the status bar height.
        headerParams.topMargin = viewUtil().statusBarHeight
        headerView.layoutParams = headerParams

        val navButton = findViewById<ViewGroup>(R.id.footer_view).findViewById<Button>(R.id.footer_button_back)
        // The footer's back button becomes the Continue button, so its compound drawables are
        // cleared.
        navButton.setCompoundDrawables(null, null, null, null)
        navButton.text = getString(R.string.Continue)
        navButton.background = getDrawable(R.drawable.round_button_positive_selector)
        navButton.setTextColor(Color.WHITE)
        navButton.setOnClickListener { setViewModeAndExit() }

        val view = pager
        if (view.viewTreeObserver.isAlive) {
            view.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Setup waits until the pager has a real size, because the transformer below
                    // reads pager.width. Removing the listener first makes this block run once.
                    if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        pager.adapter = PagerAdapter(this@IntroViewModeActivity)
                        // A limit of 3 covers every page, so neighbouring pages stay built while
                        // they peek in beside the centred one.
                        pager.offscreenPageLimit = 3

                        val intrinsicWidth = getDrawable(R.drawable.intro_symbols)!!.intrinsicWidth
                        val pageTransformer = object: ViewPager2.PageTransformer {
                            override fun transformPage(page: View, position: Float) {
                                val pageWidth = pager.width
                                val translationX =
                                    (pageWidth - intrinsicWidth - viewUtil().dpToPx(10)) * -1 * position
                                page.translationX = translationX
                            }
                        }
                        pager.setPageTransformer(pageTransformer)
                        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                            override fun onPageSelected(position: Int) {
                                selectedIndex = position
                            }
                        })
                    }
                }
            })
        }
    }

    /**
     * Called by IntroImageFragment with its page index. Tapping the page that is already centred
     * confirms the choice, and tapping a neighbour scrolls to it.
     */
    fun onPositionClick(position: Int) {
        if (selectedIndex == position) {
            setViewModeAndExit()
        } else {
            pager.setCurrentItem(position, true)
        }
    }

    fun setViewModeAndExit() {
        // Index 1 sets both viewMode1 and viewMode2. Index 2 sets only viewMode1. Index 0 writes
        // nothing and sends no broadcast.
        if (selectedIndex == 1) {
            preferences().viewMode1 = ViewMode1.title.id
            preferences().viewMode2 = ViewMode1.start.id
            // Lets receivers of NOTIFICATION_PREF_CHANGED react to the new view mode.
            sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
        } else if (selectedIndex == 2) {
            preferences().viewMode1 = ViewMode1.symbol.id
            sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
        }
        setResult(Activity.RESULT_OK)
        finish()
        // Replaces the default exit animation with a slide down.
        overridePendingTransition(R.anim.activity_open_enter, R.anim.slide_down)
    }

    /**
     * It is an inner class so it can use the activity's getString and
     * isDarkModePreferenceSelected. Each page gets the dark variant of its image when that
     * preference is selected.
     */
    inner class PagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

        override fun getItemCount(): Int = 3

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> {
                    var drawableId = R.drawable.intro_title
                    if (isDarkModePreferenceSelected()) {
                        drawableId = R.drawable.intro_title_dark
                    }
                    IntroImageFragment(position, drawableId, getString(R.string.Title))
                }
                1 -> {
                    var drawableId = R.drawable.intro_times
                    if (isDarkModePreferenceSelected()) {
                        drawableId = R.drawable.intro_times_dark
                    }
                    // The label for page 1 joins the Title and Start strings with a comma.
                    IntroImageFragment(position, drawableId, getString(R.string.Title) + ", " + getString(R.string.Start))
                }
                else -> {
                    var drawableId = R.drawable.intro_symbols
                    if (isDarkModePreferenceSelected()) {
                        drawableId = R.drawable.intro_symbols_dark
                    }
                    IntroImageFragment(position, drawableId, getString(R.string.Icon))
                }
            }
        }
    }

    /**
     * The page arguments are kept in fields. They are written to the saved state and read back in
     * onCreateView, because a recreated fragment comes through the no-argument constructor.
     */
    class IntroImageFragment() : Fragment() {
        private var index: Int = 0
        private var text: String? = null
        private var image: Int = 0

        constructor(index: Int, image: Int, text: String) : this() {
            this.index = index
            this.text = text
            this.image = image
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // On recreation the saved values replace the defaults. A missing key gives 0 for the
            // image and the index.
            if (null != savedInstanceState) {
                text = savedInstanceState.getString("text")
                image = savedInstanceState.getInt("image", 0)
                index = savedInstanceState.getInt("index", 0)
            }
            val view: View = inflater.inflate(R.layout.intro_view_option_fragment, container, false)
            val imageView = view.findViewById<ImageView>(R.id.intro_view_option_image)
            if (null != imageView) {
                imageView.setImageResource(image)
            }
            val textView = view.findViewById<TextView?>(R.id.intro_view_option_label)
            if (null != textView) {
                textView.text = text
            }
            imageView.setOnClickListener {
                // The cast is nullable so that a tap while the fragment is detached does nothing.
                val activity = this.activity as IntroViewModeActivity?
                if (activity != null) {
                    activity.onPositionClick(index)
                }
            }
            return view
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            outState.putString("text", text)
            outState.putInt("image", image)
            outState.putInt("index", index)
        }
    }
}
