/*
 * Shows a purchase screen for a pro upgrade as a two-page ViewPager2. Page 0 is a MainFragment
 * with a buy button and a four-row product list, and page 1 is a DetailsFragment for whichever row
 * was tapped. A row tap goes from ProKeyboardAdapter's callback into the pager lambda, which loads
 * the details content, raises the page count from 1 to 2 and slides to page 1 with a fake-drag
 * animation; the back button slides back to 0. The host supplies the four detail images through
 * the setters, and a broadcast receiver registered in onCreateView closes the view and is
 * unregistered in onDestroy.
 */
package app.zentalin

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.zentalin.util.Log
import app.zentalin.util.ZentalinProducts
import app.zentalin.util.ViewUtil
import app.zentalin.util.clipCorners
import app.zentalin.util.updateMarginBottom
import app.zentalin.view.ImageViewButton
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProKeyboardFragment: InteractionFragment() {
    /**
     * Assigned in onCreateView and read in onDestroy; if no view was ever created it stays null
     * and nothing is unregistered.
     */
    private var receiver: BroadcastReceiver? = null
    lateinit var pager: ViewPager2
    lateinit var backButton: ImageViewButton
    /**
     * Images for the four detail pages, picked by row index in detailsImageForPosition; any left
     * unset reach setImageDrawable as null.
     */
    private var cloudImage: Drawable? = null
    private var exportImage: Drawable? = null
    private var eventImage: Drawable? = null
    private var pdfImage: Drawable? = null

    /**
     * First pager page; callback receives the tapped row index and is passed unchanged to
     * ProKeyboardAdapter.
     */
    class MainFragment(val callback: (position: Int) -> Unit): Fragment() {

        /**
         * Null until the billing query returns; while null the button shows the plain Buy label
         * and a tap re-runs the query instead of starting a purchase.
         */
        var skuDetails: SkuDetails? = null
        lateinit var recyclerView: RecyclerView
        lateinit var buyButton: Button

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.pro_keyboard_main_fragment, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val buyDesc: TextView = view.findViewById(R.id.pro_keyboard_buy_desc)
            buyDesc.text = "(" + getString(R.string.single_payment) + ")"
            buyButton = view.findViewById(R.id.pro_keyboard_buy_button)
            if (skuDetails != null) {
                buyButton.text = getString(R.string.buy_for, skuDetails?.price)
            } else {
                buyButton.text = getString(R.string.Buy)
            }
            buyButton.setOnClickListener {
                if (skuDetails != null) {
                    // The cast throws ClassCastException if the host activity is not a
                    // BaseActivity.
                    val baseActivity = activity as BaseActivity
                    baseActivity.buyPro(skuDetails!!)
                } else {
                    querySku()
                }
            }
            recyclerView = view.findViewById(R.id.pro_keyboard_list)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            val adapter = ProKeyboardAdapter(callback)
            recyclerView.adapter = adapter
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {})
            // Queried on every view creation, so the price label is refreshed once details arrive.
            querySku()
        }

        /**
         * The callback's second argument is ignored, and null details leave both the field and the
         * button text unchanged. It writes buyButton, so it must run only after onViewCreated has
         * assigned it, or the lateinit access throws.
         */
        fun querySku() {
            val holder = ZentalinProducts.get(requireContext())
            holder.querySkuDetails { details, _ ->
                details?.let {
                    skuDetails = it
                    buyButton.text = getString(R.string.buy_for, it.price)
                }
            }
        }

    }

    /**
     * Looks up the four views of one product cell once, when the holder is created.
     */
    class ProductViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val image: ImageView = itemView.findViewById(R.id.pro_keyboard_product_image)
        val detail: ImageView = itemView.findViewById(R.id.pro_keyboard_product_detail)
        val title: TextView = itemView.findViewById(R.id.pro_keyboard_product_label)
        val text: TextView = itemView.findViewById(R.id.pro_keyboard_product_text)
    }

    /**
     * Fixed list of four rows; each row index is also the page number sent to the callback, and
     * the same indices 0..3 select the text in DetailsFragment.loadDetails and the image in
     * detailsImageForPosition.
     */
    class ProKeyboardAdapter(private val callback: (position: Int) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = parent.inflate(R.layout.pro_keyboard_product_cell, false)
            return ProductViewHolder(view)
        }

        override fun getItemCount(): Int {
            return 4
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val productHolder = holder as ProductViewHolder
            var viewHolder = productHolder

            val context = holder.itemView.context
            // Positions outside 0..3 cannot reach this because getItemCount returns 4.
            when (position) {
                0 -> {
                    viewHolder.image.setImageResource(R.drawable.pro_cloud_sync)
                    viewHolder.title.text = context.getString(R.string.cloud_sync)
                    // Rewrites a platform name inside the shared string before showing it.
                    viewHolder.text.text = context.getString(R.string.buy_cloud_text_1).replace("iOS", "Android")
                }
                1 -> {
                    viewHolder.image.setImageResource(R.drawable.pro_calendar_export)
                    viewHolder.title.text = context.getString(R.string.ios_calendar_export)
                    viewHolder.text.text = context.getString(R.string.buy_ios_cal_text_1).replace("iOS", "Android")
                }
                2 -> {
                    viewHolder.image.setImageResource(R.drawable.pro_calendar_events)
                    viewHolder.title.text = context.getString(R.string.ios_calendar_events)
                    viewHolder.text.text = context.getString(R.string.buy_event_text_1)
                }
                3 -> {
                    viewHolder.image.setImageResource(R.drawable.pro_pdf_export)
                    viewHolder.title.text = context.getString(R.string.pdf_export)
                    viewHolder.text.text = context.getString(R.string.buy_pdf_text_1)
                }
            }

            // Set on every bind, replacing the earlier listener, so a recycled cell reports its
            // current position.
            holder.itemView.setOnClickListener {
                callback(position)
            }

            // Clamps the description to two lines with an ellipsis at the end, whatever the string
            // length.
            productHolder.text.setLineSpacing(0.0f, 1.0f)
            productHolder.text.maxLines = 2
            productHolder.text.ellipsize = TextUtils.TruncateAt.END

            ViewUtil.colorImageSecondary(productHolder.detail, context)

            // Only in dark mode is the product image tinted; in light mode it keeps its own
            // colors.
            if (ViewUtil.isDarkMode(context)) {
                productHolder.image.let {
                    ViewUtil.colorImageSecondary(it, context)
                }
            }
        }
    }

    /**
     * Second pager page. page and image give the first content; later choices arrive through
     * loadDetails on the same instance. skipDrag receives the scroll view so the host can leave it
     * out of its drag handling.
     */
    class DetailsFragment(private var page: Int, private val image: Drawable?, private val skipDrag: (List<View>) -> Unit): Fragment() {

        /**
         * Null until onCreateView runs, so loadDetails skips view updates when there is no view
         * yet.
         */
        private var label: TextView? = null
        private var text: TextView? = null
        private var scrollView: ScrollView? = null
        private var image1: ImageView? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
            val v = inflater.inflate(R.layout.pro_keyboard_details_fragment, container, false)
            label = v.findViewById(R.id.pro_keyboard_details_label)
            text = v.findViewById(R.id.pro_keyboard_details_text)
            image1 = v.findViewById(R.id.pro_keyboard_details_image1)
            label?.setLineSpacing(0.0f, 1.0f)
            text?.setLineSpacing(1.0f, 1.0f)
            scrollView = v.findViewById(R.id.pro_keyboard_details_scrollview)
            // The !! asserts that the layout contains the scroll view id.
            skipDrag(listOf(scrollView!!))
            loadDetails(page, image)
            Log.d("DetailsFragment - create view")
            return v
        }

        fun loadDetails(page: Int, image: Drawable?) {
            // Resets the scroll to the top so a newly chosen page does not open at the previous
            // page's offset.
            scrollView?.scrollTo(0,0)
            this.page = page
            // Any page outside 0..3 keeps the previous text and image and only updates the stored
            // page.
            when (page) {
                0 -> {
                    label?.text = getString(R.string.buy_cloud_text_1)
                    text?.text = getString(R.string.buy_cloud_text_3)
                    image1?.setImageDrawable(image)
                }
                1 -> {
                    label?.text = getString(R.string.buy_ios_cal_text_1).replace("iOS", "Android")
                    // Rewrites several names inside the shared strings before showing them.
                    text?.text = getString(R.string.buy_ios_cal_text_2).replace("iOS", "Android").replace("iCloud", "Outlook")
                    image1?.setImageDrawable(image)
                }
                2 -> {
                    label?.text = getString(R.string.buy_event_text_1)
                    text?.text = getString(R.string.buy_event_text_2).replace("iCloud", "Exchange").replace("iOS", "Android")
                    image1?.setImageDrawable(image)
                }
                3 -> {
                    label?.text = getString(R.string.buy_pdf_text_1)
                    text?.text = getString(R.string.buy_pdf_text_2_ios11)
                    image1?.setImageDrawable(image)
                }
            }
        }

    }

    /**
     * Inner so it can reach the fragment's pager and detailsImageForPosition.
     */
    inner class PagerAdapter(
        fa: FragmentActivity,
        private val callback: (position: Int) -> Unit,
        private val skipDrag: (List<View>) -> Unit
    ): FragmentStateAdapter(fa) {

        /**
         * Starts at one page, so only MainFragment can be swiped to until a row is tapped and
         * updatePageCount(2) opens the details page.
         */
        private var pages: Int = 1
        /**
         * Last requested row, so a DetailsFragment the adapter creates later starts on it.
         */
        private var detailItem: Int = 0
        /**
         * Last DetailsFragment created; updateDetailPage pushes new content to it directly rather
         * than waiting for the adapter to create another.
         */
        private var detailsFragment: DetailsFragment? = null

        /**
         * Called before updatePageCount in the pager lambda, so on the first tap detailItem is
         * already set when createFragment builds page 1; on later taps the existing fragment is
         * reloaded.
         */
        fun updateDetailPage(page: Int, image: Drawable?) {
            detailItem = page
            detailsFragment?.loadDetails(page, image)
        }

        override fun createFragment(position: Int): Fragment {
            if (position == 0) {
                return MainFragment(callback)
            } else {
                // Example: the first tap is on row 2, so detailItem is 2 and this builds
                // DetailsFragment(2, eventImage, skipDrag).
                val fragment = DetailsFragment(detailItem, detailsImageForPosition(detailItem), skipDrag)
                detailsFragment = fragment
                return fragment
            }
        }

        override fun getItemCount(): Int {
            return pages
        }

        fun updatePageCount(pages: Int) {
            this.pages = pages
            // Goes through pager.adapter, which is this adapter once installed, so the pager
            // re-reads getItemCount.
            pager.adapter?.notifyDataSetChanged()
        }

    }

    /**
     * Example: 1 gives exportImage, 7 gives null.
     */
    fun detailsImageForPosition(position: Int): Drawable? {
        return when (position) {
            0 -> cloudImage
            1 -> exportImage
            2 -> eventImage
            3 -> pdfImage
            else -> null
        }
    }

    /**
     * On the details page, returns a copy of the views collected from DetailsFragment; on page 0
     * it defers to the base class.
     */
    override fun skipDragViews(): ArrayList<View> {
        return if (pager.currentItem == 1) {
            ArrayList(skipDragView)
        } else {
            super.skipDragViews()
        }
    }

    /**
     * Filled by the skipDrag lambda passed to PagerAdapter each time a DetailsFragment creates its
     * view.
     */
    val skipDragView: MutableList<View> = mutableListOf()
    override fun onDestroy() {
        if (receiver != null) {
            activity?.unregisterReceiver(receiver)
        }
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.pro_keyboard_fragment, container, false) as ViewGroup
        setupCard(view)

        val cardView = view.findViewById<View>(R.id.fragment_main)
        val radius = resources.getDimension(R.dimen.corner_radius_card_large)
        cardView.clipCorners(radius)

        if (ViewUtil.isDarkMode(requireContext())) {
            val headerImageView = view.findViewById<ImageView>(R.id.pro_keyboard_header_text)
            ViewUtil.colorImageSecondary(headerImageView, requireContext())
        }

        view.findViewById<Button>(R.id.pro_keyboard_close_button).setOnClickListener {
            closeView()
        }

        // Any broadcast matching the filter closes the view; the intent's contents are not read.
        receiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                closeView()
            }
        }
        activity?.registerReceiver(receiver,
            IntentFilter(Constants.NOTIFICATION_PRODUCT_PURCHEASED), Context.RECEIVER_EXPORTED)

        backButton = view.findViewById(R.id.pro_keyboard_back)
        // Hidden at start because page 0 is showing.
        backButton.visibility = View.GONE
        backButton.setOnClickListener {
            // view.width is the distance of one page, so the slide covers exactly one page.
            pager.setCurrentItemSlowerAnimation(0, view.width)
        }

        pager = view.findViewById(R.id.pro_keyboard_pager)
        // A row tap loads the details content first, then opens the second page, then animates to
        // it; sliding to page 1 before the count is 2 would have no page to reach.
        pager.adapter = PagerAdapter(requireActivity(), { item ->
            val adapter = pager.adapter as PagerAdapter
            adapter.updateDetailPage(item, detailsImageForPosition(item))
            adapter.updatePageCount(2)
            pager.setCurrentItemSlowerAnimation(1, view.width)
        }, {
            skipDragView.addAll(it)
        })
        // The back button appears as soon as page 1 is selected but hides only once scrolling
        // settles on page 0, so it stays visible during the slide back.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    backButton.visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    if (pager.currentItem == 0) {
                        backButton.visibility = View.GONE
                    }
                }
            }
        })

        // Sets the bottom margin to the view's bottom padding plus the value from
        // getNaviBarHeight.
        view.updateMarginBottom(view.paddingBottom + viewUtil().getNaviBarHeight(requireContext()))

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The setters only store images; a details page already showing keeps its old image until the
     * next row tap reloads it.
     */
    fun setCloudImage(cloudImage: Drawable?) {
        this.cloudImage = cloudImage
    }

    fun setExportImage(exportImage: Drawable?) {
        this.exportImage = exportImage
    }

    fun setEventImage(eventImage: Drawable?) {
        this.eventImage = eventImage
    }

    fun setPdfImage(pdfImage: Drawable?) {
        this.pdfImage = pdfImage
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Launched on the main dispatcher, but onViewCreatedWork itself runs on the IO dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                onViewCreatedWork(this@ProKeyboardFragment)
            }
        }
    }

}

// moves to the given page with a fake drag, which runs slower than setCurrentItem
fun ViewPager2.setCurrentItemSlowerAnimation(item: Int, width: Int) {
    // Example: width 1080 going from page 0 to 1 gives distance 1080; going back from 1 to 0 gives
    // -1080.
    val distance = width * (item - currentItem)
    val animator = ValueAnimator.ofInt(0, distance)
    var previous = 0
    animator.addUpdateListener {
        val value = it.animatedValue as Int
        // Drags by the step since the last frame, negated because a negative drag moves content
        // left and advances the page, so steps always add up to the full distance.
        fakeDragBy(-(value - previous).toFloat())
        previous = value
    }
    animator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            // beginFakeDrag must come before any fakeDragBy; the start callback runs before the
            // first update, which keeps that order.
            beginFakeDrag()
        }

        override fun onAnimationEnd(animation: Animator) {
            // Ends the drag so the pager settles on the page the drag reached.
            endFakeDrag()
        }
    })
    // 500 ms.
    animator.duration = 500
    animator.start()
}
