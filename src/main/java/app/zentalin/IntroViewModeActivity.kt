/*
 * Intro screen where the user picks the calendar's first view mode by paging through three preview
 * images in a ViewPager2. The adapter, the parallax transformer and a page callback that keeps
 * selectedIndex in step with the pager are installed once the pager has a nonzero measured size.
 * Tapping a preview pages to it, or confirms if it is already selected, and the Continue button
 * always confirms. Confirming may write view modes to preferences and broadcast the change, then
 * finishes with RESULT_OK.
 */
package app.zentalin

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
import app.zentalin.view.ViewMode1

//
// IntroViewModeActivity
//
//
// This Activity lets the user choose the first ViewMode which defines how the calendar will be displayed
// Option 1 is Shift Title
// Option 2 is Shift Title and Start
// Option 3 is Shift Symbol
//
class IntroViewModeActivity : BaseActivity() {

    /**
     * Index of the current page: 0 title, 1 title and start, 2 symbol.
     */
    var selectedIndex = 0
    lateinit var pager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.intro_view_mode)

        pager = findViewById(R.id.intro_view_mode_pager)

        // Pushes the header below the status bar.
        val header = findViewById<ViewGroup>(R.id.intro_header)
        val params = header.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = viewUtil().getStatusBarHeight()
        header.setLayoutParams(params)

        val footer = findViewById<ViewGroup>(R.id.footer_view)
        // The footer's back button becomes the Continue button. Its drawables are cleared, and its
        // text, background and text color are replaced.
        val buttonNext = footer.findViewById<Button>(R.id.footer_button_back)
        buttonNext.setCompoundDrawables(null, null, null, null)
        buttonNext.setText(getString(R.string.Continue))
        buttonNext.setBackground(getDrawable(R.drawable.round_button_positive_selector))
        buttonNext.setTextColor(Color.WHITE)
        buttonNext.setOnClickListener { setViewModeAndExit() }

        // Wait until pager is measured
        pager.viewTreeObserver.apply {
            if (isAlive) {
                // The listener stays registered until a layout pass gives a nonzero width and
                // height. It then removes itself, so the setup below runs only once.
                addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (pager.measuredWidth > 0 && pager.measuredHeight > 0) {
                            pager.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            pager.adapter = PagerAdapter(this@IntroViewModeActivity)
                            // With only three pages, a limit of 3 keeps every page created.
                            pager.offscreenPageLimit = 3

                            // Add parallax
                            val imageWidth = getDrawable(R.drawable.intro_symbols)!!.intrinsicWidth

                            // Shifts each page against the swipe by position × (pager width −
                            // symbol image width − 10 dp). For example, with a 1080 px pager, a
                            // 600 px image and 10 dp as 30 px, the factor is 450, so a page at
                            // position 0.5 moves by −225 px and lags behind the scroll.
                            val pageTransformer = ViewPager2.PageTransformer { page, position ->
                                page.translationX = -position * (pager.width - imageWidth - viewUtil().dpToPx(10))
                            }
                            pager.setPageTransformer(pageTransformer)

                            // Store selected index position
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
    }

    /**
     * Index 1 stores title as the first view mode and start as the second. Index 2 stores only
     * symbol as the first and leaves the second as it was. Index 0 writes nothing and sends no
     * broadcast. Every path returns RESULT_OK, which IntroActivity waits for before finishing
     * itself.
     */
    fun setViewModeAndExit() {
        if (selectedIndex == 1) {
            preferences().viewMode1 = ViewMode1.title.id
            preferences().viewMode2 = ViewMode1.start.id
            sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
        } else if (selectedIndex == 2) {
            preferences().viewMode1 = ViewMode1.symbol.id
            sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
        }
        setResult(Activity.RESULT_OK)
        finish()
        overridePendingTransition(R.anim.activity_open_enter, R.anim.slide_down)
    }


    override fun headline() = getString(R.string.Calendar)
    override fun subHeadline() = getString(R.string.choose_your_preference)


    /**
     * Pager adapter
     *
     * Provides one image fragment with label per view mode option
     *
     */
    inner class PagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        // Must match the three cases in createFragment and the indices handled in
        // setViewModeAndExit.
        override fun getItemCount() = 3

        // Each page chooses a light or dark preview from the dark-mode preference. Any position
        // above 1 falls through to the symbol preview.
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> {
                    val defaultImage = R.drawable.intro_title
                    val image = if (isDarkModePreferenceSelected()) R.drawable.intro_title_dark else defaultImage
                    IntroImageFragment(position, image, getString(R.string.Title))
                }
                1 -> {
                    val defaultImage = R.drawable.intro_times
                    val image = if (isDarkModePreferenceSelected()) R.drawable.intro_times_dark else defaultImage
                    IntroImageFragment(position, image, getString(R.string.Title) + ", " + getString(R.string.Start))
                }
                else -> {
                    val defaultImage = R.drawable.intro_symbols
                    val image = if (isDarkModePreferenceSelected()) R.drawable.intro_symbols_dark else defaultImage
                    IntroImageFragment(position, image, getString(R.string.Icon))
                }
            }
        }

    }

    /**
     * Shows one preview image and its label, and tapping the image reports its index to the
     * activity. When the fragment is recreated through the no-argument constructor, the values set
     * by the secondary constructor come back from the saved state.
     */
    class IntroImageFragment() : Fragment() {

        private var text: String? = null
        private var image: Int = 0
        private var index: Int = 0

        constructor(index: Int, image: Int, text: String) : this() {
            this.index = index
            this.text = text
            this.image = image
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            outState.putString("text", text)
            outState.putInt("image", image)
            outState.putInt("index", index)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // Restores text, image and index after recreation. Without saved state, the
            // constructor values stay.
            if (savedInstanceState != null) {
                text = savedInstanceState.getString("text")
                image = savedInstanceState.getInt("image")
                index = savedInstanceState.getInt("index")
            }
            val layout = inflater.inflate(R.layout.intro_view_option_fragment, container, false)

            val imageView = layout.findViewById<ImageView>(R.id.intro_view_option_image)
            imageView?.apply {
                setImageResource(image)
            }
            val textView = layout.findViewById<TextView>(R.id.intro_view_option_label)
            textView?.apply {
                setText(text)
            }
            // The nullable cast means a click is ignored when the fragment is detached.
            imageView.setOnClickListener {
                (activity as IntroViewModeActivity?)?.onPositionClick(index)
            }
            return layout
        }
    }

    /**
     * Tapping the selected preview confirms. Tapping another preview smooth-scrolls there, and the
     * page callback then updates selectedIndex.
     */
    fun onPositionClick(clickedIndex: Int) {
        if (selectedIndex == clickedIndex) {
            // proceed to next activity
            setViewModeAndExit()
        } else {
            pager.setCurrentItem(clickedIndex, true)
        }
    }

}
