/*
 * Shows a card with a preview point and a 10-column grid of color circles read from the
 * colors.json asset. Tapping a circle redraws the preview with that color and the current
 * abbreviation, rebinds the grid so the outline marks the new choice, and passes the color to
 * onColorChanged. The color and abbreviation fields must be set before onCreateView runs, because
 * the first preview is built from them there. The adapter is only attached after the first layout
 * pass, so each cell's size can come from the grid's real width.
 */
package app.zentalin.templates.ui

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
import app.zentalin.R
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.ui.view.CircleView
import app.zentalin.common.ui.view.PointView
import app.zentalin.common.utils.Constants
import kotlinx.serialization.json.Json

class ColorKeyboardFragment : InteractionFragment() {
    interface OnColorChanged {
        fun colorChanged(color: String)
    }

    /**
     * Read by onCreateView to draw the first preview; a tap passes its color to the preview and
     * listener directly.
     */
    var color: String = ""
    var abbreviation: String = ""
    var pointView: PointView? = null
        private set
    var recyclerView: RecyclerView? = null
        private set
    /**
     * Receives each tapped color; when null, a tap only updates the preview and the outline.
     */
    var onColorChanged: OnColorChanged? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.color_keyboard_fragment, container, false) as ViewGroup
        setupCard(v)

        pointView = v.findViewById(R.id.color_keyboard_point_view)
        pointView!!.setup(EventDummy(color, abbreviation).toDomain())

        val closeBtn = v.findViewById<Button>(R.id.close_card_button)
        val doneBtn = v.findViewById<Button?>(R.id.footer_button_done)

        // Load colors
        val bytes = requireActivity().application.assets.open("colors.json").bufferedReader().use { it.readText() }
        val colors = Json.decodeFromString<Colors>(bytes)

        recyclerView = v.findViewById(R.id.color_keyboard_recycler_view)
        val gridLayoutManager = GridLayoutManager(requireActivity(), 10)
        recyclerView!!.layoutManager = gridLayoutManager
        val recycler = recyclerView!!
        // Size the color cells once the grid has its final width
        if (recycler.viewTreeObserver.isAlive) {
            // Before layout the grid's width is 0, which would make every cell 0 px. The listener
            // removes itself on its first call, so the adapter is built only once.
            recycler.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    recycler.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val adapter = ColorKeyboardAdapter(requireActivity(), colors.colors)
                    // One cell per span of the 10-column layout, e.g. a 1080 px wide grid gives
                    // 108 px square cells.
                    adapter.itemHeight = recycler.width / 10
                    recycler.adapter = adapter
                }
            })
        }

        // Align margin with nav bar
        val layoutParams = closeBtn.layoutParams as RelativeLayout.LayoutParams
        // Adds the navigation bar height so the close button sits above the bar instead of under
        // it.
        val marginBottom = layoutParams.bottomMargin + viewUtil().getNaviBarHeight(requireContext())
        layoutParams.bottomMargin = marginBottom
        closeBtn.layoutParams = layoutParams

        closeBtn.setOnClickListener { dismiss() }
        doneBtn?.setOnClickListener { dismiss() }

        // Animate close button
        val animator = ObjectAnimator.ofFloat(closeBtn, "translationY", (viewUtil().getNaviBarHeight(requireContext()) + viewUtil().dpToPx(60.0f)).toFloat(), (marginBottom * -1).toFloat())
        // The button starts pushed below its place by the nav bar height plus 60 dp and ends
        // raised by marginBottom. The overshoot tension of 0.7 makes it pass that point slightly
        // before settling.
        val interpolator = OvershootInterpolator(0.7f)
        animator.interpolator = interpolator
        animator.duration = this.resources.getInteger(R.integer.close_button_up_animation_time).toLong()
        animator.startDelay = this.resources.getInteger(R.integer.close_button_up_start_delay).toLong()
        animator.start()
        return v
    }

    /**
     * Inner class, so it can read the fragment's pointView, abbreviation and recyclerView.
     */
    inner class ColorKeyboardAdapter(context: Context, private val data: ArrayList<String>) : RecyclerView.Adapter<ColorKeyboardAdapter.ViewHolder>() {
        private val inflater = LayoutInflater.from(context)
        var itemHeight: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val circle = CircleView(parent.context)
            return ViewHolder(circle)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val layoutParams = FrameLayout.LayoutParams(itemHeight, itemHeight)
            holder.itemView.layoutParams = layoutParams
            val v = holder.itemView as CircleView
            v.color = data[position]
            // Holders are recycled, so the outline is reset to null whenever the color does not
            // match the preview's color.
            if (v.color == pointView?.firstEventColor())
                v.outlineColor = Constants.POINT_VIEW_OUTLINE_COLOR
            else
                v.outlineColor = null
        }

        override fun getItemCount(): Int {
            return data.size
        }

        inner class ViewHolder(itemView: CircleView) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            init {
                itemView.setOnClickListener(this)
            }

            override fun onClick(view: View) {
                val circle = view as CircleView
                val color = circle.color
                pointView!!.setup(EventDummy(color, abbreviation).toDomain())
                // Rebinds every cell so the outline moves to the new color. This only works
                // because pointView was set up with that color on the line before.
                recyclerView?.adapter?.notifyDataSetChanged()
                onColorChanged?.colorChanged(color)
            }
        }
    }
}
