/*
 * Binds a list of strings to a Gallery wheel and reports which index the user settles on. The init
 * block installs the adapter, turns off callbacks during fling, and applies the initial selection
 * without animation. It registers this helper as the scroll listener last. When a scroll finishes,
 * the selected position goes to callback; if callback is null, nothing is reported.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import app.zentalin.R
import app.zentalin.common.ui.view.gallery.Gallery
import app.zentalin.common.ui.view.gallery.OnScrollListener
import app.zentalin.common.utils.ViewUtil

class GenericPickerHelper(private val picker: Gallery,
                                  val list: List<*>, initalPosition: Int)  :OnScrollListener  {

    /**
     * Set by the owner after construction; only onScrollingFinished reads it.
     */
    var callback: OnPickerChangedCallback? = null
    private val viewUtil: ViewUtil
    private val context: Context
    init {

        this.context = picker.context
        viewUtil = ViewUtil.get(context)

        picker.adapter = PickerAdapter()
        picker.setCallbackDuringFling(false)
        // Runs before setListener, so the initial selection is applied before this helper is
        // registered as the listener.
        updatePicker(initalPosition, false)
        picker.setListener(this)
    }

    fun updatePicker(position: Int, animated: Boolean) {
        picker.setSelection(position, animated)
    }

    override fun onScrollingStarted(wheel: Gallery) {

    }

    override fun onScrollingFinished(wheel: Gallery) {
        callback?.onPickerChanged(picker.selectedItemPosition)
    }

    override fun onBottomScrollingOffsetChanged(gallery: Gallery, newOffset: Int) {

    }

    inner class PickerAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return list.size
        }


        override fun getItem(position: Int): Any? {
        return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Recycles convertView when given, taking its holder from the tag set at creation. Every
         * list item must be a String, or the cast below throws.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row: TextView
            val viewHolder: PickerViewHolder
            if (null == convertView) {
                row = createPickerViewHolder()
                viewHolder = PickerViewHolder(row)
                row.tag = viewHolder
            } else {
                row = convertView as TextView
                viewHolder = row.getTag() as PickerViewHolder
            }

            viewHolder.label.text = getItem(position) as String

            return row
        }
    }

    /**
     * Each row is a centred TextView, 18sp text in the theme's primary text colour, full width and
     * 32dp high.
     */
    fun createPickerViewHolder(): TextView {
        val row = TextView(context)
        row.setTextColor(ViewUtil.getStyledColor(R.attr.textColorPrimary, context))
        row.gravity = Gravity.CENTER
        row.textSize = 18.0f
        row.layoutParams =
            Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, viewUtil.dpToPx(32.0f))
        return row
    }

    /**
     * Only keeps the row's TextView so getView can reach it through the tag.
     */
    private class PickerViewHolder(row: TextView) {
        val label: TextView

        init {
            this.label = row
        }
    }
}
