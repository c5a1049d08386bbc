/*
 * Builds the settings screen as one RecyclerView whose rows are integer ids from the ROW enum,
 * collected into list by rebuildList in display order. The inner SettingsAdapter maps each
 * position back to its row through list.indexOf, picks a view type, and binds labels, badges and
 * click targets that open other screens, browser pages, email or the paywall. list must be rebuilt
 * before binding, so rebuildList reruns on configuration changes, on becoming visible again and on
 * each pro-status emission, each time followed by a full adapter refresh. Dependencies come from
 * the app module in onAttach, before any view is created.
 */
package app.zentalin.settings

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.Html
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.ui.selection.AndroidCalendarsSheet
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.cloud.ui.UserProfileActivity
import app.zentalin.common.ads.domain.AdService
import app.zentalin.common.extensions.dp
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.base.BaseFragment
import app.zentalin.common.ui.theme.startSlideUpActivity
import app.zentalin.common.ui.view.GroupedTableRecyclerAdapter
import app.zentalin.common.ui.view.TableViewType
import app.zentalin.common.utils.AndroidFeatures
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.calUtil
import app.zentalin.common.utils.viewUtil
import app.zentalin.devtools.developerSettingsEnabled
import app.zentalin.devtools.ui.DevSettingsActivity
import app.zentalin.export.ui.CalendarSyncActivity
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.notification.ui.OptimizeNotificationsActivity
import app.zentalin.pdf.CreatePdfActivity
import app.zentalin.purchase.paywall.ui.showPaywall
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.user.domain.UserRepository
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.roundToInt

class SettingsFragment : BaseFragment() {

    /**
     * Set by inject from onAttach; reading any of these lateinit fields before attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: Preferences
    lateinit var proFeaturesActive: ProFeaturesActiveUseCase
    lateinit var userRepository: UserRepository
    lateinit var calendarRepository: CalendarRepository
    lateinit var adService: AdService

    /**
     * Row ids in display order; the adapter resolves every position against this list, so its
     * contents decide both what each row shows and which view type it gets.
     */
    private var list = ArrayList<Int>()
    private val powerManager by lazy { requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager }

    /**
     * Each id is stored in list and looked up with indexOf, so ids must be distinct or the first
     * match would claim every later row's position.
     */
    private enum class ROW(val id: Int) {
        HEADER_IMAGE(100),
        HEADER(101),
        CLOUD_SYNC(102),
        CALENDAR_EXPORT(103),
        CALENDAR_EVENTS(104),
        PDF_EXPORT(105),
        CALENDAR_TITLE(106),
        HOLIDAYS(107),
        WEEK_NUMBERS(108),
        START_WEEK_ON(109),
        TIME_FORMAT(110),
        PREFERENCES_TITLE(111),
        DISPLAY_OPTIONS(112),
        DARK_MODE(113),
        SUPPORT_TITLE(114),
        HELP(115),
        PRIVACY_POLICY(116),
        FOOTER(117),
        QUESTION(118),
        QUESTION_HEADER(119),
        ROTATION_VIDEO(120),
        CLOUD_SYNC_TITLE(121),
        DEVSETTINGS_TITLE(122),
        DEVSETTINGS(123),
        REMOVE_ADS(124),
        AD_CONSENT(125),
        LANGUAGE(127),
        NOTIFICATION_PROBLEMS(128),
    }

    // IDs
    val viewTypeHeader = 110
    /**
     * View type ids live in their own number space, compared only against getItemViewType results
     * and never against ROW ids, so an overlap in value such as 110 does no harm.
     */
    val viewTypeSectionHeader = 111
    val viewTypeFooter = 112
    val viewTypeQuestion = 113
    val viewTypeQuestionHeader = 114
    /**
     * Row ids the adapter treats as headers or footers; starts empty and is filled on the first
     * rebuildList.
     */
    protected var headerFooterTypes: List<Int?> = listOf()
        private set

    /**
     * Wiring dependencies here ensures they exist before onCreateView calls updateList, which
     * reads proFeaturesActive and adService.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject(appModuleInstance)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val rv = view?.findViewById<RecyclerView>(R.id.settings_list)
        // The decoration added in onCreateView sits at index 0; removing it before adding a fresh
        // one keeps the list at one decoration, so side offsets are not applied twice.
        rv?.removeItemDecorationAt(0)
        rv?.addItemDecoration(SettingsTableMaxWidthMarginItemDecoration())
        rv?.clipToPadding = false
        if (rv != null) {
            val ctx = requireContext()
            // Bottom padding equals navigation bar plus tab bar height, for example 48 + 56 = 104
            // px, and with clipToPadding off the last rows can scroll clear of both bars.
            rv.setPadding(0, 0, 0, ctx.viewUtil().getNaviBarHeight(ctx) + ctx.viewUtil().getTabbarHeight())
        }
        rebuildList()
        rv?.adapter?.notifyDataSetChanged()
    }

    /**
     * Clears and refills list in screen order, adding optional rows only when their condition
     * holds; with a pro user, no pending question, no per-app languages, no consent form and no
     * developer settings, 23 rows remain.
     */
    fun rebuildList() {
        list.clear()
        list.add(ROW.HEADER_IMAGE.id)
        list.add(ROW.CLOUD_SYNC_TITLE.id)
        list.add(ROW.CLOUD_SYNC.id)
        list.add(ROW.HEADER.id)
        list.add(ROW.CALENDAR_EXPORT.id)
        list.add(ROW.CALENDAR_EVENTS.id)
        list.add(ROW.PDF_EXPORT.id)

        if (!proFeaturesActive.get()) {
            list.add(ROW.REMOVE_ADS.id)
        }
        // Header and question are added together, header first; removeQuestionBox relies on the
        // header sitting directly before the question.
        if (showQuestion()) {
            list.add(ROW.QUESTION_HEADER.id)
            list.add(ROW.QUESTION.id)
        }
        list.add(ROW.CALENDAR_TITLE.id)
        list.add(ROW.HOLIDAYS.id)
        list.add(ROW.WEEK_NUMBERS.id)
        list.add(ROW.START_WEEK_ON.id)
        list.add(ROW.TIME_FORMAT.id)
        list.add(ROW.PREFERENCES_TITLE.id)
        list.add(ROW.DISPLAY_OPTIONS.id)
        list.add(ROW.DARK_MODE.id)
        if (AndroidFeatures.perAppLanguages()) {
            list.add(ROW.LANGUAGE.id)
        }
        list.add(ROW.SUPPORT_TITLE.id)
        list.add(ROW.HELP.id)
        list.add(ROW.ROTATION_VIDEO.id)
        list.add(ROW.NOTIFICATION_PROBLEMS.id)
        list.add(ROW.PRIVACY_POLICY.id)
        if (adService.shouldShowPrivacyOptionsForm()) {
            list.add(ROW.AD_CONSENT.id)
        }
        if (developerSettingsEnabled()) {
            list.add(ROW.DEVSETTINGS_TITLE.id)
            list.add(ROW.DEVSETTINGS.id)
        }
        list.add(ROW.FOOTER.id)

        // Reassigned on every rebuild even though its contents never change; ids listed here but
        // absent from list simply never match a row.
        headerFooterTypes = listOf(
            ROW.DEVSETTINGS_TITLE.id,
            ROW.CLOUD_SYNC_TITLE.id,
            ROW.HEADER.id,
            ROW.HEADER_IMAGE.id,
            ROW.QUESTION_HEADER.id,
            ROW.CALENDAR_TITLE.id,
            ROW.PREFERENCES_TITLE.id,
            ROW.SUPPORT_TITLE.id,
            ROW.FOOTER.id,
        )
    }

    /**
     * The question box shows only while it has not been answered and a page has been set;
     * questionPage 0 hides it even if questionAsked is false.
     */
    fun showQuestion(): Boolean = !preferences().questionAsked && preferences().questionPage > 0

    /**
     * Runs when the fragment is shown again after being hidden, so rows added or removed
     * meanwhile, such as the remove-ads row, are recalculated.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) return
        rebuildList()
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The collection runs in the view's scope but restarts each time the fragment reaches
        // STARTED; every pro-status emission rebuilds the rows and redraws all of them, and
        // collectLatest drops a refresh still running when a newer value arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            this@SettingsFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                proFeaturesActive.observe().collectLatest {
                    rebuildList()
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-binds all rows without rebuilding list, so values read during binding, such as dark
        // mode, first weekday and cloud sync status, pick up changes made in screens opened from
        // here.
        adapter.notifyDataSetChanged()
    }

    /**
     * Guards against a second long-press starting another archive while one is still being built;
     * it is cleared in finally whether sharing succeeded or failed.
     */
    private var isPreparingDiagnostics = false
    private fun sendDiagnostics() {
        if (isPreparingDiagnostics) return
        isPreparingDiagnostics = true
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val context = requireContext()
                val file = SupportDiagnosticsArchive.makeZipFile(context)
                // The authority is the package name plus .fileprovider and must match a
                // FileProvider the app declares, otherwise getUriForFile throws and the catch
                // below only logs it.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )
                val emailIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "application/zip"
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(Constants.ZENTALIN_SUPPORT_EMAIL))
                    putExtra(Intent.EXTRA_SUBJECT, "Diagnostics data")
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Lets the app chosen in the chooser read the zip through the content URI
                    // without any storage permission.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(emailIntent, null))
            } catch (e: Exception) {
                Log.e("Diagnostics archive failed", e)
            } finally {
                isPreparingDiagnostics = false
            }
        }
    }

    /**
     * The subject is URI-encoded before going into the mailto query, so spaces and dashes in texts
     * like the feedback subject survive intact.
     */
    fun sendFeedbackEmail(subject: String) {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.type = "message/rfc822"
        emailIntent.data = "mailto:support@appsite.example?subject=${Uri.encode(subject)}".toUri()
        activity?.startActivity(emailIntent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.settings_fragment, container, false)
        // The adapter must be assigned before updateList inside this block, because updateList
        // submits to the lateinit adapter.
        val rv = view.findViewById<RecyclerView>(R.id.settings_list).apply {
            addItemDecoration(SettingsTableMaxWidthMarginItemDecoration())
            layoutManager = LinearLayoutManager(this@SettingsFragment.context)
            this@SettingsFragment.adapter = SettingsAdapter()
            updateList()
            clipToPadding = false
            val ctx = requireContext()
            setPadding(
                0,
                0,
                0,
                ctx.viewUtil().getNaviBarHeight(ctx) + ctx.viewUtil().getTabbarHeight()
            )
        }
        rv.adapter = adapter
        return view
    }

    fun updateList() {
        rebuildList()
        adapter.submitList(list)
    }

    lateinit var adapter: SettingsAdapter

    inner class SettingsAdapter : GroupedTableRecyclerAdapter(ViewUtil.idTableDiff()), View.OnClickListener {

        /**
         * A row counts as header or footer if its id appears in headerFooterTypes; otherwise the
         * base adapter decides.
         */
        override fun isHeaderOrFooter(position: Int): Boolean = headerFooterTypes.contains(list[position]) || super.isHeaderOrFooter(position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val ctx = requireContext()
            return when (viewType) {
                viewTypeHeader -> BaseHolder(parent.inflate(R.layout.settings_zentalin_header_cell, false))
                viewTypeSectionHeader -> SectionHeaderHolder(parent.inflate(R.layout.base_settings_section_header_cell, false))
                viewTypeFooter -> {
                    val footerView = parent.inflate(R.layout.settings_footer_cell, false).apply {
                        // versionName returns an empty string when the package info can't be read,
                        // leaving the label as just the prefix.
                        findViewById<TextView>(R.id.settings_version).text = "Version ${versionName()}"
                        findViewById<TextView>(R.id.settings_year).apply {
                            // Replaces the fixed year in the layout's text with the current
                            // calendar year; if the text doesn't contain that year, it stays
                            // unchanged.
                            text = text.toString()
                                .replace("2022", "${Calendar.getInstance().get(Calendar.YEAR)}")
                        }
                        findViewById<TextView>(R.id.settings_kati).apply {
                            text = Html.fromHtml("Illustrations by <a href=\"https://www.illustrator.example\">Jane Doe</a>")
                            Linkify.addLinks(this, Linkify.WEB_URLS)
                            Linkify.addLinks(this, Pattern.compile("Jane Doe"), "https://www.illustrator.example", null, Linkify.TransformFilter { _, _ -> "" })
                            setLinkTextColor(ViewUtil.getStyledColor(R.attr.imageColorSecondary, ctx))
                        }
                    }
                    BaseHolder(footerView)
                }

                viewTypeQuestion -> QuestionHolder(parent.inflate(R.layout.settings_question_cell, false))
                viewTypeQuestionHeader -> BaseHolder(parent.inflate(R.layout.base_settings_header_cell, false))

                else -> SettingsTextViewHolder(parent.inflate(R.layout.base_settings_text_cell, false))
            }
        }

        /**
         * position - 1 is the question header, since rebuildList adds it right before the
         * question, so two rows starting there are announced as removed; questionAsked is set
         * first so the following updateList leaves both out.
         */
        fun removeQuestionBox(position: Int) {
            preferences().questionAsked = true
            adapter.notifyItemRangeRemoved(position - 1, 2)
            updateList()
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Every holder goes through the base bind first; the blocks below then fill in content
            // by holder type and by which row the position resolves to.
            super.onBindViewHolder(holder, position)
            val item = holder
            val ctx = item.itemView.context

            if (item is BaseHolder) {
                // Stores the position on the view and routes clicks to the adapter's own onClick;
                // row-specific listeners set further down replace this one.
                item.itemView.tag = position
                item.itemView.setOnClickListener(this)
            }

            if (getItemViewType(position) == viewTypeHeader) {
                val rv = view?.findViewById<RecyclerView>(R.id.settings_list)
                if (item is BaseHolder) {
                    val image = item.itemView.findViewById<ImageView>(R.id.settings_header_image)
                    image.setImageResource(
                        if (prefs.userProfession == "healthcare") {
                            R.drawable.settings_header_healthcare
                        } else {
                            R.drawable.settings_header
                        }
                    )
                    val params = image.layoutParams as RelativeLayout.LayoutParams
                    val padding = ctx.resources.getDimension(R.dimen.table_padding)
                    // keep the header image's aspect ratio
                    params.height = ((Integer.min((rv!!.width - padding * 2).toInt(), (viewUtil().dpToPx(450) - padding * 2).toInt())).toFloat() * 674 / 1059).roundToInt()
                    image.layoutParams = params

                    val spacer = item.itemView.findViewById<View>(R.id.settings_header_image_spacer)
                    val params2 = spacer.layoutParams as RelativeLayout.LayoutParams
                    // The spacer is status bar height plus 10 dp, so the image starts below the
                    // status bar.
                    params2.height = requireContext().viewUtil().getStatusBarHeight() + 10.dp
                    spacer.layoutParams = params2
                }
            }

            val padTop = 25

            if (holder is SectionHeaderHolder) {
                val pad = viewUtil().dpToPx(padTop)
                // Holders are recycled between section headers, so the long-press is cleared first
                // and set again only on the support header; otherwise another section could
                // inherit the diagnostics gesture.
                holder.itemView.setOnLongClickListener(null)
                // Each branch compares against list.indexOf, which is -1 for rows not in the list,
                // so absent sections never match a real position.
                when (position) {
                    list.indexOf(ROW.CALENDAR_TITLE.id) -> {
                        holder.value?.text = ctx.getString(R.string.Calendar)
                    }

                    list.indexOf(ROW.PREFERENCES_TITLE.id) -> {
                        holder.value?.text = ctx.getString(R.string.Preferences)
                    }

                    list.indexOf(ROW.SUPPORT_TITLE.id) -> {
                        holder.value?.text = ctx.getString(R.string.Support)
                        holder.itemView.setOnLongClickListener {
                            sendDiagnostics()
                            true
                        }
                    }
                    list.indexOf(ROW.HEADER.id) -> {
                        holder.value?.text = "Zentalin Pro"
                    }
                    list.indexOf(ROW.CLOUD_SYNC_TITLE.id) -> {
                        holder.value?.text = ctx.getString(R.string.settings_cloud_headline)
                    }
                    list.indexOf(ROW.DEVSETTINGS_TITLE.id) -> {
                        holder.value?.text = "Developer Settings"
                    }
                }
                // Forces a 25 dp top padding on every section header label, keeping the other
                // sides as the layout set them.
                holder.value!!.setPadding(holder.value!!.paddingLeft, pad, holder.value!!.paddingRight, holder.value!!.paddingBottom)
            }

            if (holder is QuestionHolder) {
                // Line spacing and label are reset to page-one values first, since a recycled
                // question holder may have shown another page.
                holder.label.setLineSpacing(0.0f, 1.0f)
                holder.label.text = getString(R.string.are_you_happy_with_the_app)
                if (preferences().questionPage == 2) {
                    holder.label.text = getString(R.string.how_about_a_rating_on_the_app_store_i_would_appreciate_it)
                        .replace("App Store", "Play Store")
                } else if (preferences().questionPage == 3) {
                    holder.label.text = getString(R.string.would_you_mind_giving_me_some_feedback)
                }
                // Page 1 "yes" moves to page 2 (rating), page 2 opens the store listing and
                // dismisses, and page 3 sends feedback email and dismisses.
                holder.buttonPositive.setOnClickListener {
                    if (preferences().questionPage == 1) {
                        preferences().questionPage = 2
                        adapter.notifyItemChanged(position)
                    } else if (preferences().questionPage == 2) {
                        // The market: URI needs a store app to handle it; when starting it throws,
                        // the same listing is opened as a web page instead.
                        try {
                            val uri = "market://details?id=" + activity?.packageName
                            val intent = Intent(Intent.ACTION_VIEW, uri.toUri())
                            startActivity(intent)
                        } catch (e: Exception) {
                            val uri = "https://play.google.com/store/apps/details?id=" + activity?.packageName
                            val intent = Intent(Intent.ACTION_VIEW, uri.toUri())
                            startActivity(intent)
                        }
                        removeQuestionBox(position)
                    } else {
                        sendFeedbackEmail("Android Feedback ${Locale.getDefault().country} - ${versionName()}")
                        removeQuestionBox(position)
                    }
                }
                // Page 1 "no" moves to page 3 (feedback request); on page 2 or 3 it dismisses the
                // box for good.
                holder.buttonNegative.setOnClickListener {
                    if (preferences().questionPage == 1) {
                        preferences().questionPage = 3
                        adapter.notifyItemChanged(position)
                    } else {
                        removeQuestionBox(position)
                    }
                }
            }

            if (holder is SettingsTextViewHolder) {
                val img = R.drawable.icon_detail
                // Value text and second icon are cleared up front because holders are recycled;
                // each branch below restores only what its row needs.
                holder.value.text = ""
                holder.image2.isGone = true
                when (position) {
                    list.indexOf(ROW.CLOUD_SYNC.id) -> {
                        // Account state and sync statuses are fetched synchronously while binding,
                        // so this row's content is current at each rebind, including the one in
                        // onResume.
                        val hasAccount = runBlocking { userRepository.hasAccount() }
                        if (hasAccount) {
                            holder.label.text = ctx.getString(R.string.settings_zentalin_cloud_account)
                            holder.itemView.setOnClickListener {
                                startSlideActivity(UserProfileActivity::class.java)
                            }
                            val syncStates = runBlocking { calendarRepository.getAllCalendarsSyncStatus() }
                            // A single calendar in error state is enough for the error icon; an
                            // empty status list shows the ok icon.
                            if (syncStates.any { it == SyncStatus.error }) {
                                holder.image2.setImageResource(R.drawable.cloud_status_small_error)
                            } else {
                                holder.image2.setImageResource(R.drawable.cloud_status_small_ok)
                            }
                            holder.image2.isVisible = true
                        } else {
                            holder.label.text = ctx.getString(R.string.Setup)
                            holder.itemView.setOnClickListener {
                                startSlideActivity(UserProfileActivity::class.java)
                            }
                        }
                    }
                    list.indexOf(ROW.DEVSETTINGS.id) -> {
                        // Checked again at bind time because list may be stale until the next
                        // rebuild when developer settings change.
                        if (developerSettingsEnabled()) {
                            holder.label.text = "Developer Settings"
                            holder.itemView.setOnClickListener {
                                DevSettingsActivity.show(requireActivity())
                            }
                        }
                    }
                    list.indexOf(ROW.REMOVE_ADS.id) -> {
                        // Repeats rebuildList's pro check so a row bound from a stale list never
                        // offers the paywall to a pro user.
                        if (!proFeaturesActive.get()) {
                            holder.label.text = ctx.getString(R.string.settings_remove_ads)
                            holder.image2.setImageResource(R.drawable.tag_pro)
                            holder.image2.isVisible = true
                            holder.itemView.setOnClickListener {
                                showPaywall()
                            }
                        }
                    }
                    list.indexOf(ROW.CALENDAR_EXPORT.id) -> {
                        holder.label.text = ctx.getString(R.string.ios_calendar_export)
                        // Non-pro users are sent to the paywall; only pro users reach the export
                        // screen.
                        if (!proFeaturesActive.get()) {
                            holder.image2.setImageResource(R.drawable.tag_pro)
                            holder.image2.isVisible = true
                            holder.itemView.setOnClickListener {
                                showPaywall()
                            }
                        } else {
                            holder.itemView.setOnClickListener {
                                startSlideActivity(CalendarSyncActivity::class.java)
                            }
                        }
                    }
                    list.indexOf(ROW.CALENDAR_EVENTS.id) -> {
                        holder.label.text = ctx.getString(R.string.ios_calendar_events)
                        holder.itemView.setOnClickListener {
                            AndroidCalendarsSheet.showIn(parentFragmentManager)
                        }
                        // Unlike export, the calendar events sheet and PDF screen below open for
                        // everyone; non-pro users just see the pro tag.
                        if (!proFeaturesActive.get()) {
                            holder.image2.setImageResource(R.drawable.tag_pro)
                            holder.image2.isVisible = true
                        }
                    }
                    list.indexOf(ROW.PDF_EXPORT.id) -> {
                        holder.label.text = ctx.getString(R.string.pdf_export)
                        if (!proFeaturesActive.get()) {
                            holder.image2.setImageResource(R.drawable.tag_pro)
                            holder.image2.isVisible = true
                        }
                        holder.itemView.setOnClickListener {
                            startSlideActivity(CreatePdfActivity::class.java)
                        }
                    }
                    list.indexOf(ROW.HOLIDAYS.id) -> {
                        holder.label.text = ctx.getString(R.string.Holidays)
                        holder.itemView.setOnClickListener {
                            startSlideActivity(HolidayActivity::class.java)
                        }
                    }
                    list.indexOf(ROW.DISPLAY_OPTIONS.id) -> {
                        holder.label.text = ctx.getString(R.string.display_options)
                        holder.itemView.setOnClickListener {
                            startSlideActivity(DisplayOptionsActivity::class.java)
                        }
                    }
                    list.indexOf(ROW.WEEK_NUMBERS.id) -> {
                        holder.label.text = ctx.getString(R.string.week_numbers)
                        holder.itemView.setOnClickListener {
                            startSlideActivity(WeekNumberActivity::class.java)
                        }
                    }
                    list.indexOf(ROW.START_WEEK_ON.id) -> {
                        holder.label.text = ctx.getString(R.string.start_week_on)
                        holder.value.text = ctx.calUtil().stringForWeekDay(ctx.calUtil().firstWeeday())
                        holder.itemView.setOnClickListener {
                            startSlideActivity(WeekdayActivity::class.java)
                        }
                    }
                    list.indexOf(ROW.TIME_FORMAT.id) -> {
                        holder.label.text = ctx.getString(R.string.time_format)
                        holder.itemView.setOnClickListener {
                            startSlideActivity(TimeFormatActivity::class.java)
                        }
                    }
                    list.indexOf(ROW.DARK_MODE.id) -> {
                        var mode = ctx.getString(R.string.Automatic)
                        // darkTheme 0 shows Off and 1 shows On; any other stored value keeps
                        // Automatic.
                        when (prefs.darkTheme) {
                            0 -> mode = ctx.getString(R.string.Off_switch)
                            1 -> mode = ctx.getString(R.string.On)
                        }
                        holder.value.text = mode
                        holder.label.text = ctx.getString(R.string.dark_mode)
                        holder.itemView.setOnClickListener {
                            startSlideActivity(DarkModeActivity::class.java)
                        }
                    }
                    list.indexOf(ROW.LANGUAGE.id) -> {
                        // Also checked in rebuildList; the intent opens the system per-app
                        // language page for this package.
                        if (AndroidFeatures.perAppLanguages()) {
                            holder.label.text = ctx.getString(R.string.user_profile_language)
                            holder.itemView.setOnClickListener {
                                // open per app language settings
                                val intent = Intent(Settings.ACTION_APP_LOCALE_SETTINGS).apply {
                                    data = Uri.fromParts("package", requireContext().packageName, null)
                                }
                                activity?.startActivity(intent)
                            }
                        }
                    }
                    list.indexOf(ROW.NOTIFICATION_PROBLEMS.id) -> {
                        holder.label.text = getString(R.string.optimize_notifications_header)
                        holder.itemView.setOnClickListener {
                            activity?.let {
                                it.startSlideUpActivity(
                                    Intent(
                                        activity,
                                        OptimizeNotificationsActivity::class.java
                                    )
                                )
                            }
                        }
                    }
                    list.indexOf(ROW.HELP.id) -> {
                        // Only English and German get their own help page, so every other language
                        // has its label marked as English to match the page it opens.
                        if (viewUtil().preferredLanguage() != "en" && viewUtil().preferredLanguage() != "de") {
                            // all languages (except DE) redirect to the English version of the Help Menu
                            holder.label.text = ctx.getString(R.string.Help) + " (English)"
                        } else {
                            holder.label.text = ctx.getString(R.string.Help)
                        }
                        holder.itemView.setOnClickListener {
                            val locale = viewUtil().preferredLanguage()
                            val urlHelp = if (locale == "de") {
                                // Link for German
                                "https://appsite.example/help-de.html?subject=Support%20Web%20Android%202026.31%2F26312"
                            } else {
                                // English is displayed by default
                                "https://appsite.example/help.html?subject=Support%20Web%20Android%202026.31%2F26312"
                            }
                            Log.d("URL: $urlHelp")
                            val browserIntent = Intent(Intent.ACTION_VIEW)
                            browserIntent.data = urlHelp.toUri()
                            startActivity(browserIntent)
                        }
                    }
                    list.indexOf(ROW.ROTATION_VIDEO.id) -> {
                        holder.label.text = ctx.getString(R.string.Rotations)
                        holder.itemView.setOnClickListener {
                            val urlTutorial = "https://help.appsite.example/rotation-tutorial.mp4"
                            val browserIntent = Intent(Intent.ACTION_VIEW)
                            browserIntent.data = urlTutorial.toUri()
                            startActivity(browserIntent)
                        }
                    }
                    list.indexOf(ROW.PRIVACY_POLICY.id) -> {
                        holder.label.text = ctx.getString(R.string.register_info_privacy)
                        holder.itemView.setOnClickListener {
                            val locale = ctx.viewUtil().preferredLanguage()
                            // Picks the German privacy page for "de" and the English one for every
                            // other language.
                            val urlPrivacy = "https://appsite.example/privacy_${if (locale == "de") "de" else "en"}.html"
                            val browserIntent = Intent(Intent.ACTION_VIEW)
                            browserIntent.data = urlPrivacy.toUri()
                            startActivity(browserIntent)
                        }
                    }
                    list.indexOf(ROW.AD_CONSENT.id) -> {
                        holder.label.text = ctx.getString(R.string.settings_ad_privacy_settings)
                        holder.itemView.setOnClickListener {
                            // The click is ignored when the fragment is no longer attached to an
                            // activity.
                            val activity = activity ?: return@setOnClickListener
                            adService.showPrivacyOptionsForm(activity)
                        }
                    }
                }
                // Every text row tints the same detail icon, whatever row it is.
                ViewUtil.colorImageSecondary(holder.image, img, ctx)
            }
        }

        /**
         * Positions are matched against list.indexOf in order, and the first match wins; rows
         * missing from list give -1 and never match, and every other row falls back to the plain
         * text cell type.
         */
        override fun getItemViewType(position: Int): Int = when (position) {
            list.indexOf(ROW.HEADER.id),
            list.indexOf(ROW.CLOUD_SYNC_TITLE.id),
            list.indexOf(ROW.CALENDAR_TITLE.id),
            list.indexOf(ROW.PREFERENCES_TITLE.id),
            list.indexOf(ROW.SUPPORT_TITLE.id),
            list.indexOf(ROW.DEVSETTINGS_TITLE.id),
            -> {
                viewTypeSectionHeader
            }

            list.indexOf(ROW.FOOTER.id) -> {
                viewTypeFooter
            }

            list.indexOf(ROW.HEADER_IMAGE.id) -> {
                viewTypeHeader
            }

            list.indexOf(ROW.QUESTION.id) -> {
                viewTypeQuestion
            }

            list.indexOf(ROW.QUESTION_HEADER.id) -> {
                viewTypeQuestionHeader
            }

            else -> {
                TableViewType.TEXT.id
            }
        }

        override fun onClick(v: View?) {
        }
    }

    /**
     * Adds the row icon and a second icon used for pro tags and cloud status.
     */
    open class SettingsTextViewHolder(view: View) : GroupedTableRecyclerAdapter.TextCellHolder(view) {
        val image: ImageView = view.findViewById(R.id.settings_text_cell_image)
        val image2: ImageView = view.findViewById(R.id.settings_text_cell_image_2)
    }

    open class SectionHeaderHolder(view: View) : GroupedTableRecyclerAdapter.BaseHolder(view) {
        /**
         * Nullable because the lookup may find no text view; the binder still unwraps it with !!,
         * so the section header layout must contain it.
         */
        val value: TextView? = view.findViewById(R.id.settings_section_header_text)
    }

    class QuestionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.settings_question_text)
        val buttonNegative: TextView = view.findViewById(R.id.settings_question_negative)
        val buttonPositive: TextView = view.findViewById(R.id.settings_question_positive)
    }

    /**
     * Returns an empty string when the package isn't found or has no version name; activity!!
     * throws if the fragment is detached.
     */
    fun versionName(): String {
        var version = ""
        try {
            val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            version = pInfo.versionName ?: ""
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return version
    }

    fun showPaywall() {
        requireActivity().showPaywall()
    }

    /**
     * Pulls every dependency from the module in one step; it must complete before any row is built
     * or bound.
     */
    fun inject(appModule: AppModule) {
        this.prefs = appModule.preferences
        this.proFeaturesActive = appModule.proVerificationModule.proFeaturesActive
        this.userRepository = appModule.userModule.userRepository
        this.calendarRepository = appModule.calendarModule.calendarRepository
        this.adService = appModule.adService
    }

    /**
     * Applies the same left and right offset to every row, keeping the vertical offsets already in
     * outRect.
     */
    class SettingsTableMaxWidthMarginItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val ctx = view.context
            val leftPad = leftRightPadding(ctx, parent)
            val rightPad = leftPad
            outRect.set(leftPad, outRect.top, rightPad, outRect.bottom)
        }

        companion object {
            /**
             * With a maximum width, half the surplus width plus the table padding goes on each
             * side; e.g. parent 1600 px, max 800 px, padding 32 px gives 400 + 32 = 432 px. A
             * parent narrower than the maximum, or not yet measured at width 0, clamps the surplus
             * to 0, leaving just the padding.
             */
            fun leftRightPadding(ctx: Context, parent: RecyclerView): Int {
                val padding = ctx.resources.getDimension(R.dimen.table_padding).toInt()
                val maxWidth = ctx.resources.getDimension(R.dimen.table_width_max).toInt()
                return if (maxWidth > 0) {
                    // center the table within the list when a maximum width is set
                    val containerWidth = parent.width
                    ((containerWidth - maxWidth) / 2).coerceAtLeast(0) + padding
                } else {
                    padding
                }
            }
        }
    }
}
