/*
 * Lets the user pick a number of weeks, from 2 to 300, on a single picker row and hands the choice
 * back to the caller. The starting value comes from the "weeks" intent extra. Every picker change
 * is written straight into the weeks field. The back callback registered in onCreate puts that
 * field into a RESULT_OK intent before finishing. galleryList holds the labels shifted by OFFSET,
 * so picker index 0 means 2 weeks.
 */
package app.zentalin.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.view.GenericPickerHelper
import app.zentalin.common.ui.view.OnPickerChangedCallback
import app.zentalin.common.ui.view.SkipDragRecyclerView
import app.zentalin.common.ui.view.gallery.Gallery
import app.zentalin.common.utils.BaseTableCell

class WeekNumberWeeksActivity : BaseSettingsActivity() {

    private val galleryList: MutableList<String> = mutableListOf()
    val OFFSET = 2
    var weeks = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to 2 when the caller sends no extra, which equals OFFSET and so selects the
        // first picker entry.
        weeks = intent.getIntExtra("weeks", 2)
        super.onCreate(savedInstanceState)

        onBackPressedDispatcher.addCallback(this) {
            val intent = Intent()
            intent.putExtra("weeks", weeks)
            setResult(Activity.RESULT_OK, intent)

            finish()
            overridePendingTransition()
        }

        // Labels run from OFFSET to 300 inclusive, 299 entries, and index i shows i + OFFSET, so
        // index 5 is "7".
        for (i in OFFSET until 300+1) {
            galleryList.add(i.toString())
        }

        rebuildList()
    }

    /**
     * Builds the rows as header, then the picker row only when galleryList has entries, then
     * footer. Each cell id is the list size at insertion, which puts the picker at position 1, the
     * position onBindSettingsViewHolder checks.
     */
    fun rebuildList() {
        list.clear()
        list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))
        if (galleryList.isNotEmpty()) {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_1.id))
        }
        list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))
        adapter.notifyDataSetChanged()

        updateSubHeadline()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            // Each new picker holder adds its picker to the SkipDragRecyclerView's skipDragViews
            // list, and the cast requires recyclerView to be of that type.
            return RangeSettingsCellHolder(parent.inflate(R.layout.report_range_settings_picker_cell, false))
                .also {
                    (recyclerView as SkipDragRecyclerView).skipDragViews.add(it.picker)
                }
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSettingsHeaderSmallHolder) {
            holder.label.text = ""

        } else if (holder is RangeSettingsCellHolder) {

            if (position == 1) {
                // Starts at index weeks - OFFSET, so weeks 4 selects index 2, and the callback
                // reverses this so index 2 stores weeks = 4.
                GenericPickerHelper(holder.picker, galleryList, weeks - OFFSET)
                    .callback = (object : OnPickerChangedCallback {
                        override fun onPickerChanged(position: Int) {
                            weeks = position + OFFSET
                        }
                    })
            }
        }
    }


    override fun headline(): String {
        return applicationContext.getString(R.string.number_of_weeks)
    }


    /**
     * Finds the Gallery picker once per inflated view and clears any click listener on the row.
     */
    class RangeSettingsCellHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var picker: Gallery

        init {
            view.setOnClickListener(null)
            picker = view.findViewById(R.id.report_range_settings_picker)
        }
    }
}
