/*
 * Shows a list of strings in a Gallery picker through an inner adapter and reports the chosen
 * position when scrolling finishes. The constructor sets the adapter before the initial selection,
 * so the index refers to the loaded list. It registers this helper as the Gallery's listener last.
 * onScrollingFinished passes the Gallery's selected position to callback. If no callback is set,
 * nothing is reported.
 */
package app.zentalin.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.zentalin.R
import app.zentalin.util.ViewUtil
import app.zentalin.view.gallery.Gallery
import app.zentalin.view.gallery.OnScrollListener

class GenericPickerHelper(picker: Gallery, list: List<String>, initialPositon: Int) : OnScrollListener {
    private val picker: Gallery
    private val context: Context
    private val viewUtil: ViewUtil?
    private var pickerData: List<String>
    var callback: OnPickerChangedCallback? = null

    /**
     * Initialize a picker helper
     *
     * @param picker to control
     * @param list to show in the picker
     */
    init {
        this.picker = picker
        this.context = picker.context
        this.viewUtil = ViewUtil.get(context)
        this.pickerData = list
        val adapter = PickerAdapter()
        this.picker.adapter = adapter
        this.picker.setCallbackDuringFling(false)
        this.updatePicker(initialPositon, false)
        this.picker.setListener(this)
    }

    /**
     * progress is an index into pickerData. The constructor calls this without animation to place
     * the initial item.
     */
    fun updatePicker(progress: Int, animate: Boolean) {
        picker.setSelection(progress, animate)
    }

    override fun onScrollingStarted(wheel: Gallery) {

    }

    override fun onScrollingFinished(wheel: Gallery) {
        if (callback != null) {
            callback!!.onPickerChanged(picker.selectedItemPosition)
        }
    }

    override fun onBottomScrollingOffsetChanged(gallery: Gallery, offset: Int) {

    }

    fun getList(): List<String> {
        return pickerData
    }

    /**
     * An adapter for pickers
     */
    inner class PickerAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return this@GenericPickerHelper.getList().size
        }

        override fun getItem(position: Int): Any {
            // Positions outside the list throw IndexOutOfBoundsException.
            return this@GenericPickerHelper.getList()[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * When convertView is given, it is reused, and its holder comes from the tag set at
         * creation. Only new rows build a TextView.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val viewHolder: PickerViewHolder
            val view: TextView
            if (convertView == null) {
                view = createPickerViewHolder()
                viewHolder = PickerViewHolder(view)
                view.tag = viewHolder
            } else {
                view = convertView as TextView
                viewHolder = view.tag as PickerViewHolder
            }
            viewHolder.label.setText(getItem(position) as String)
            return view
        }
    }


    /**
     * Caching holder for picker views
     */
    private class PickerViewHolder(row: TextView) {
        val label: TextView

        init {
            this.label = row
        }
    }

    /**
     * Each row fills the picker's width (-1 is MATCH_PARENT) and is 32dp tall in pixels. This
     * throws if ViewUtil.get returned null.
     */
    fun createPickerViewHolder(): TextView {
        val itemView = TextView(context)
        itemView.setTextColor(ViewUtil.getStyledColor(R.attr.textColorPrimary, context))
        itemView.setGravity(Gravity.CENTER)
        itemView.setTextSize(18f)
        itemView.setLayoutParams(Gallery.LayoutParams(-1, viewUtil!!.dpToPx(32f)))
        return itemView
    }
}
