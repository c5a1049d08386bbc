/*
 * Builds a color-picking card. It loads a list of color strings from the colors.json asset, shows
 * them as circles in a ten-column grid and previews the chosen color in a point view. The adapter
 * is created only after the grid has been laid out, because the cell size comes from the grid's
 * measured width. Tapping a cell sets the preview color, rebinds every cell so only cells matching
 * the preview get the outline, and then reports the color through onColorChanged. Callers set
 * color, abbreviation and onColorChanged before the view is created, because the first two are
 * read only in onCreateView.
 */
package app.zentalin

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.view.CircleView
import app.zentalin.view.PointView
import kotlinx.serialization.json.Json

/**
 * Fragment for selecting colors
 */

class ColorKeyboardFragment : InteractionFragment() {

    /**
     * Holds the preview of the current selection. It is assigned in onCreateView and stays null
     * before then; the adapter compares each cell against its color to decide the outline.
     */
    var pointView: PointView? = null
        private set
    /**
     * Stays null until onCreateView runs; skipDragViews returns it and tap handling refreshes it.
     */
    var recyclerView: RecyclerView? = null
        private set

    /**
     * Passed to the point view once in onCreateView, so changing it afterwards does not update the
     * preview; taps change pointView, not this field.
     */
    var color: String = ""
    var abbreviation: String = ""
    /**
     * Called with the tapped color after the preview has been updated and the grid refreshed.
     */
    var onColorChanged: OnColorChanged? = null

    interface OnColorChanged {
        fun colorChanged(color: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.color_keyboard_fragment, container, false) as ViewGroup

        setupCard(view)

        this.pointView = view.findViewById(R.id.color_keyboard_point_view)
        this.pointView!!.setColor(color)
        this.pointView!!.abbreviation = abbreviation

        val closeButton = view.findViewById<Button>(R.id.close_card_button)
        val doneButton = view.findViewById<Button>(R.id.footer_button_done)

        // List of colors
        val context = this.activity!!
        // Reads the whole asset as text, and use closes the reader even if reading throws; a
        // missing asset makes view creation fail here.
        val jsonInputString = context.getApplication().assets.open("colors.json").bufferedReader().use { it.readText() }
        // Expects a JSON object whose colors field is an array of strings, matching the Colors
        // class.
        val colors = Json.decodeFromString(Colors.serializer(), jsonInputString)

        // Keyboard
        this.recyclerView = view.findViewById<RecyclerView>(R.id.color_keyboard_recycler_view)
        // The span count of 10 matches the width divisor below, so each row holds ten square
        // cells.
        this.recyclerView!!.layoutManager = GridLayoutManager(this.activity, 10)

        // The recycler view has no height defined so it needs to be laid out first
        val keyboardView: View = this.recyclerView!!
        // The listener is registered only while the observer is alive; if it is not, no adapter is
        // ever set and the grid stays empty.
        if (keyboardView.viewTreeObserver.isAlive) {
            keyboardView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Wait until the size of recyclerView is known
                    if (keyboardView.measuredWidth > 0 && keyboardView.measuredHeight > 0) {
                        // Remove listener before changing the size to prevent multiple calls
                        keyboardView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Ten buttons per row
                        val widthPixels: Int = recyclerView!!.width
                        // For example, a width of 1080 px gives 108 px cells, and 1085 px also
                        // gives 108 px because integer division drops the remainder.
                        val buttonSize: Int = widthPixels/10
                        val adapter = ColorKeyboardAdapter(this@ColorKeyboardFragment.context, colors.colors)
                        // Set before the adapter is attached, because onBindViewHolder reads
                        // itemHeight for both dimensions.
                        adapter.setItemHeight(buttonSize)
                        recyclerView!!.setAdapter(adapter)
                    }
                }
            })
        }

        // Footer Button
        val params = closeButton.getLayoutParams() as RelativeLayout.LayoutParams
        // Adds the navigation bar height to the layout's own margin, and the next line captures
        // the combined value for the animation.
        params.bottomMargin += viewUtil().getNaviBarHeight(requireContext())
        val margin = params.bottomMargin
        closeButton.setLayoutParams(params)
        closeButton.setOnClickListener(View.OnClickListener {
            closeView()
        })
        doneButton?.setOnClickListener(View.OnClickListener {
            closeView()
        })

        // Button animation
        val dy = viewUtil().getNaviBarHeight(requireContext()) + viewUtil().dpToPx(60.0f)
        // Slides the button from dy pixels below its laid-out position to margin pixels above it.
        val closeAnimator = ObjectAnimator.ofFloat(closeButton, "translationY", dy, -margin * 1.0f)
        closeAnimator.interpolator = OvershootInterpolator(0.7f)
        closeAnimator.duration =
                resources.getInteger(R.integer.close_button_up_animation_time).toLong()
        closeAnimator.startDelay =
                resources.getInteger(R.integer.close_button_up_start_delay).toLong()
        closeAnimator.start()
        return view
    }

    /**
     * Returns the grid as the only entry, or an empty list before onCreateView has set it.
     */
    override fun skipDragViews(): ArrayList<View> {
        val skipViews = ArrayList<View>()
        recyclerView?.let({skipViews.add(it)})
        return skipViews
    }

    /**
     * An inner class, so it reads the fragment's pointView and recyclerView directly; each cell is
     * a bare CircleView, not inflated from a layout.
     */
    inner class ColorKeyboardAdapter : RecyclerView.Adapter<ColorKeyboardAdapter.ViewHolder> {

        private val data: ArrayList<String>
        private val inflater: LayoutInflater
        /**
         * Stays 0 until setItemHeight is called, and cells bound before then would be 0 by 0.
         */
        private var itemHeight: Int = 0

        // Change size of buttons
        fun setItemHeight(height: Int) {
            itemHeight = height
        }

        // creates a circle view for each cell
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = CircleView(parent.context)
            return ViewHolder(view as CircleView)
        }

        // binds the color to the circle view in each cell
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Reapplied on every bind, so recycled cells pick up the current itemHeight.
            val params = FrameLayout.LayoutParams(itemHeight, itemHeight)
            holder.itemView.setLayoutParams(params)

            val view = holder.itemView as CircleView
            view?.let({
                it.setColor(data[position])
                // Compares the color read back from the view with the preview's color.
                val color = it.getColor()
                if (color==pointView?.color) {
                    it.setOutlineColor(Constants.POINT_VIEW_OUTLINE_COLOR)
                }
                else {
                    // Clearing is needed because a recycled cell may still carry the outline from
                    // its previous position.
                    it.setOutlineColor(null)
                }
            })
        }

        // total number of colors
        override fun getItemCount(): Int {
            return data.size
        }

        // stores and recycles views as they are scrolled off screen
        inner class ViewHolder(itemView: CircleView) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            init {
                itemView.setOnClickListener(this)
            }

            /**
             * The preview is updated before the refresh, so the rebind sees the new pointView
             * color and moves the outline before the listener is told.
             */
            override fun onClick(view: View) {
                val color = (view as CircleView).getColor()
                pointView?.setColor(color)
                // Rebinds every cell, which covers both the previously outlined cell and the new
                // one.
                recyclerView?.adapter?.notifyDataSetChanged()
                onColorChanged?.colorChanged(color)
            }
        }

        // data is passed into the constructor
        constructor(context: Context?, data: ArrayList<String>) : super() {
            this.inflater = LayoutInflater.from(context)
            this.data = data
        }

    }
}
