/*
 * Shows a card that lists shift templates for one calendar day, so the user can pick one to give
 * an existing event a new template or to create a new shift. The last row opens the template
 * editor instead. In onResume, two database observers are registered. Each observer callback
 * stores its latest list and calls reloadData, which filters allTemplates against dayEntries into
 * templates and then refreshes the adapter. onPause removes both observers and onDestroy closes
 * the database, which onCreateView created.
 */
package app.zentalin

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.db.Database
import app.zentalin.db.DatabaseObserver
import app.zentalin.db.Event
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Template
import app.zentalin.model.CalendarDay
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.util.clipCorners
import app.zentalin.view.LineView
import app.zentalin.view.PointView

/**
 * Callers must assign day, and may set entry and hideIcons, before the fragment resumes, because
 * onResume reads day to register the day observer.
 */
class ShiftTypeFragment(): InteractionFragment() {

    /**
     * Both handles are kept so that onPause can unregister exactly the observers that onResume
     * registered.
     */
    private var templateObserver: DatabaseObserver? = null
    private var dayObserver: DatabaseObserver? = null
    // templates not yet assigned to the day,
    // apart from the template of the current event
    var templates: MutableList<Template> = ArrayList()
        private set
    /**
     * Assigned a new RealmDatabase in onCreateView, so any access before the view exists fails as
     * an uninitialised lateinit property.
     */
    lateinit var database: Database
    /**
     * When true, every template row hides its selection indicator.
     */
    var hideIcons = false
    lateinit var day: CalendarDay
    /**
     * When set, tapping a template updates this event instead of creating a new shift, and this
     * event's own template stays listed and shows as selected.
     */
    var entry: Event? = null
    var recyclerView: RecyclerView? = null
        private set

    /**
     * The unfiltered inputs to reloadData, each replaced wholesale by its observer callback.
     */
    private var allTemplates: List<Template> = ArrayList()
    private var dayEntries: List<Event> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = requireContext()
        database = RealmDatabase(context)

        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.shift_type_fragment, container, false)
        setupCard(v as ViewGroup)

        val mainView = v.findViewById<View>(R.id.fragment_main)
        mainView.clipCorners(resources.getDimension(R.dimen.corner_radius_card_large))

        // setup close button
        val closeButton = v.findViewById<Button>(R.id.close_card_button)
        closeButton.setText(R.string.Cancel)
        val lp = closeButton.layoutParams as RelativeLayout.LayoutParams
        // The bottom margin is increased by the navigation bar height so the button sits above
        // that bar.
        var buttonMargin = lp.bottomMargin
        buttonMargin += viewUtil().getNaviBarHeight(requireContext())
        lp.bottomMargin = buttonMargin
        closeButton.layoutParams = lp
        closeButton.setOnClickListener { closeView() }

        // Slides the button up from below: it starts 60dp plus the navigation bar height down and
        // ends at minus the enlarged margin, with a slight overshoot.
        val closeAnim = ObjectAnimator.ofFloat(closeButton, "translationY", (viewUtil().dpToPx(60.0f) + viewUtil().getNaviBarHeight(requireContext())).toFloat(), buttonMargin * -1f)
        closeAnim.duration = resources.getInteger(R.integer.close_button_up_animation_time).toLong()
        closeAnim.startDelay = resources.getInteger(R.integer.close_button_up_start_delay).toLong()
        closeAnim.interpolator = OvershootInterpolator(0.7f)
        closeAnim.start()

        recyclerView = v.findViewById(R.id.shift_type_recycler_view)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        val adapter = ShiftTypeAdapter()
        recyclerView!!.adapter = adapter

        return v
    }

    override fun onResume() {
        super.onResume()

        // register for any changes and return all templates
        templateObserver = database.registerTemplatesObserver(false, true) { changeSet: List<Template> ->
            allTemplates = changeSet
            reloadData()
        }
        // Fires with every event on day, which feeds the "already used" check in reloadData.
        dayObserver = database.registerDayObserver(day) {
            changeSet: List<Event> ->
            dayEntries = changeSet
            reloadData()
        }
    }

    override fun onPause() {
        super.onPause()
        if (templateObserver != null) {
            database.removeObserver(templateObserver!!)
        }
        if (dayObserver != null) {
            database.removeObserver(dayObserver!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // onPause always runs before onDestroy, so the observers are removed before the database
        // is closed.
        database.close()
    }

    /**
     * The list is excluded so that scrolling it is not taken as a swipe or drag of the card.
     */
    override fun skipDragViews(): ArrayList<View> {
        // add view we want to skip from swipe and drag
        val arr = ArrayList<View>()
        if (recyclerView != null) {
            arr.add(recyclerView!!)
        }
        return arr
    }

    inner class ShiftTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * 99 keeps the add row apart from the default type 0 that super.getItemViewType returns
         * for template rows.
         */
        private var VIEW_TYPE_ADD = 99

        override fun getItemViewType(position: Int): Int {
            // Template rows use positions 0 to size-1 and the add row comes right after them; with
            // three templates, position 3 is the add row.
            return if (position == templates.size) { // add position
                VIEW_TYPE_ADD
            } else super.getItemViewType(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == VIEW_TYPE_ADD) {
                val view = parent.inflate(R.layout.shift_type_add_cell, false)
                return ShiftTypeAddViewHolder(view)
            }

            val view = parent.inflate(R.layout.shift_type_cell, false)
            return ShiftTypeViewHolder(view)
        }

        override fun getItemCount(): Int {
            // The extra item is the add row, so an empty templates list still shows that single
            // row.
            return templates.size + 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) != VIEW_TYPE_ADD) {
                val typeHolder = holder as ShiftTypeViewHolder

                // draw template
                val template = templates[position]

                typeHolder.title!!.text = template.title()
                typeHolder.pointView!!.setAbbreviation(template.abbreviation())
                typeHolder.pointView!!.setColor(template.color())
                typeHolder.setRow(position)

                if (template.allDay()) {
                    typeHolder.subtitle!!.text = requireContext().resources.getString(R.string.all_day)
                } else {
                    // Timed templates show a "start - end" range built from the two TimeInterval
                    // values, each formatted for the device locale.
                    typeHolder.subtitle!!.text = TimeInterval(template.startTime()).formattedTime(requireContext()) + " - " + TimeInterval(template.endTime()).formattedTime(requireContext())
                }

                // The row is marked as selected only when the current event's templateId equals
                // this template's uuid.
                if (entry != null && entry!!.templateId() == template.uuid()) {
                    // show selection
                    ViewUtil.colorImageSecondary(typeHolder.detail!!, R.drawable.icon_select_on, holder.itemView.context)
                } else {
                    ViewUtil.colorImageSecondary(typeHolder.detail!!, R.drawable.icon_select_off, holder.itemView.context)
                }

                if (hideIcons) {
                    typeHolder.detail!!.visibility = View.GONE
                } else {
                    typeHolder.detail!!.visibility = View.VISIBLE
                }

                // handle clicks
                holder.itemView.setOnClickListener {
                    if (entry != null) {
                        // update current event
                        database.updateWithTemplate(entry!!, templates[position])
                    } else {
                        // create new event with template
                        database.createShiftWithTemplate(day, templates[position], null, null)
                    }

                    // update recyclerview
                    recyclerView?.adapter?.notifyDataSetChanged()

                    // close view
                    closeView()
                }
            }
        }
    }

    /**
     * Caches the cell's subviews once per holder so that onBindViewHolder only has to fill them
     * in.
     */
    inner class ShiftTypeViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var pointView: PointView? = null
            private set
        private var lineView: LineView? = null
        var title: TextView? = null
            private set
        var subtitle: TextView? = null
            private set
        var detail: ImageView? = null
            private set
        private var row = 0


        fun setRow(row: Int) {
            this.row = row
        }

        init {
            pointView = itemView.findViewById(R.id.shift_type_cell_point_view)
            title = itemView.findViewById(R.id.shift_type_cell_text)
            subtitle = itemView.findViewById(R.id.shift_type_cell_subtext)
            detail = itemView.findViewById(R.id.shift_type_cell_detail)
            lineView = itemView.findViewById(R.id.shift_type_cell_line)
            itemView.setOnClickListener(this)
        }

        /**
         * Template rows never reach this handler after binding, because onBindViewHolder installs
         * its own listener.
         */
        override fun onClick(view: View) {
            closeView()
        }
    }

    /**
     * The plus icon is tinted once, when the holder is created, since this row has no data to
     * bind.
     */
    inner class ShiftTypeAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
            ViewUtil.colorImageSecondary(itemView.findViewById<View>(R.id.shift_type_add_cell_detail) as ImageView, R.drawable.icon_plus, requireContext())
        }

        override fun onClick(view: View?) {
            // start template edit activity
            val intent = Intent(view?.context, EditTemplateActivity::class.java)
            // When the user returns, onResume registers the observers again, and their callbacks
            // refill the list with any new template.
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
        }
    }

    /**
     * Keeps a template only if no event on the day uses it, apart from the current entry. For
     * example, with templates A and B and event e1 using A, the list shows A and B when entry is
     * e1, but only B when entry is null.
     */
    fun reloadData() {
        // filter all templates to only include the ones we want
        templates = ArrayList()

        for (template in allTemplates) {

            // skip templates already used on this day,
            // unless only the current event uses them

            var addTemplate = true
            for (entry in dayEntries) {
                // found event on the same day that matches a template
                if (entry.templateId() == template.uuid()) {
                    // the current event does not block its own template
                    if (this.entry != null && entry.uuid() == this.entry!!.uuid()) {
                        // This skips only the current event; any other event on the day with the
                        // same template still blocks it.
                        continue
                    }

                    addTemplate = false
                }
            }

            // add current template
            if (addTemplate) {
                templates.add(template)
            }
        }
        // The adapter is notified only if the list and its adapter already exist.
        if (recyclerView != null && recyclerView!!.adapter != null) {
            recyclerView!!.adapter!!.notifyDataSetChanged()
        }
    }


}
