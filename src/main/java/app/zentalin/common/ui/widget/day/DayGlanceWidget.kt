/*
 * Renders a Glance home-screen widget that lists today's remaining events, or tomorrow's events
 * once nothing is left today, together with holiday text, event cards and a row of colored dots
 * for events that don't fit. DayGlanceWidget first fills its dependencies from the app module,
 * then reads this widget's preferences and events and schedules a WorkManager refresh. It returns
 * a composable closure, which both provideGlance and buildRemoteViews render. DayContent sizes the
 * widget, and buildElements fits elements into the free height using the same dp heights the views
 * draw with. The remaining functions compute sizes and colors and paint the image background and
 * shift symbol bitmaps.
 */
package app.zentalin.common.ui.widget.day

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import android.widget.RemoteViews
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.zentalin.common.domain.MigrationRepository
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.dateByAddingDays
import app.zentalin.common.ui.widget.LocalWidgetDarkMode
import app.zentalin.common.ui.widget.WidgetDayRefreshWorker
import app.zentalin.common.ui.widget.composeRemoteViews
import app.zentalin.common.ui.widget.settings.WidgetCalendarConfig
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.endDate
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import kotlinx.coroutines.flow.first
import java.util.Date
import java.util.concurrent.TimeUnit
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.util.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.unit.ColorProvider
import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.ui.color.backgroundColor
import app.zentalin.common.ui.color.textColor
import app.zentalin.common.ui.view.DetailsImage
import app.zentalin.common.ui.view.ViewMode1
import app.zentalin.common.ui.view.ViewMode2
import app.zentalin.common.ui.widget.dayNightColor
import app.zentalin.common.ui.widget.widgetBackground
import app.zentalin.common.ui.widget.widgetBoldTextStyle
import app.zentalin.common.ui.widget.widgetIsDark
import app.zentalin.common.ui.widget.widgetMediumTextStyle
import app.zentalin.common.ui.widget.widgetTextLineHeightDp
import app.zentalin.common.utils.ownerColor
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.isSharedCalendarEvent
import app.zentalin.event.domain.models.timesTextFor

/**
 * Glance widget that runs suspend loading before composition, so the composable it produces only
 * reads values that were captured up front.
 */
class DayGlanceWidget : GlanceAppWidget() {

    /**
     * Set by inject, which loadContent calls on every load; reading any of these lateinit fields
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var migrationRepository: MigrationRepository
    private lateinit var zentalinEventRepository: ZentalinEventRepository
    private lateinit var androidEventRepository: AndroidEventRepository
    private lateinit var proFeaturesActive: ProFeaturesActiveUseCase
    private lateinit var preferences: Preferences
    private lateinit var calUtil: CalUtil
    private lateinit var holidayUtil: HolidayUtil
    private lateinit var viewUtil: ViewUtil

    /**
     * With exact sizing, LocalSize in DayContent reports the real widget size, which drives the
     * square clamp and the card height budget.
     */
    override val sizeMode = SizeMode.Exact

    override val stateDefinition: GlanceStateDefinition<*> = PreferencesGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Preferences, calendar selection and work names are keyed by the integer app widget id,
        // so the GlanceId is translated first.
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        // All suspend work happens here, outside provideContent, because the composable returned
        // by loadContent does no I/O of its own.
        val content = loadContent(context, appWidgetId)
        provideContent { content() }
    }

    /** Renders the widget content for the given widget id into RemoteViews. */
    suspend fun buildRemoteViews(context: Context, appWidgetId: Int): RemoteViews {
        // Goes through the same loadContent as provideGlance, so this path also reschedules the
        // refresh work for the widget.
        val content = loadContent(context, appWidgetId)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // The widget's option bundle is fetched for this id and passed to composeRemoteViews along
        // with the content.
        val options: Bundle = appWidgetManager.getAppWidgetOptions(appWidgetId)
        return composeRemoteViews(context, options, content)
    }

    /**
     * Builds the widget content by loading data now and capturing it in a closure; dependencies
     * are injected on every call, so later steps can rely on the lateinit fields.
     */
    private suspend fun loadContent(context: Context, appWidgetId: Int): @Composable () -> Unit {
        initAppModule(context)
        inject(appModuleInstance)

        // While a migration is pending, an empty composable is returned and no events are read and
        // no refresh is scheduled.
        if (migrationRepository.isMigrationNeeded()) {
            return { }
        }

        val loaded = loadEvents(context, appWidgetId)

        // An Int mode rather than a flag: solidBackground treats 0 as light, 1 as dark and any
        // other value as an image from widgetBackground.
        val darkMode = preferences.getWidgetDarkMode(appWidgetId)
        val alpha = preferences.getWidgetAlpha(appWidgetId)
        val imageEnabled = preferences.getWidgetImageEnabled(appWidgetId)

        return {
            // Makes the mode available to nested composables such as ShiftCardContent, which reads
            // LocalWidgetDarkMode to pick the symbol colors.
            CompositionLocalProvider(LocalWidgetDarkMode provides darkMode) {
                DayContent(
                    loaded,
                    darkMode,
                    alpha,
                    imageEnabled,
                    calUtil,
                    holidayUtil,
                    preferences,
                    viewUtil
                )
            }
        }
    }

    /**
     * Keeps today's all-day events and those ending after the current moment, so at 15:00 a
     * 9:00–10:00 event is dropped and a 14:00–16:00 one stays. Tomorrow is queried only when that
     * filtered list is empty.
     */
    private suspend fun loadEvents(context: Context, appWidgetId: Int): DayEvents {
        val today = CalendarDay.fromDate(Date())
        val tomorrow = today.calendarDayByAdding(1)

        val selection = WidgetCalendarConfig.load(context, appWidgetId)
        val todayEvents = eventsForDay(today, selection)
        val filteredToday = todayEvents.filter {
            it.endDate(null).after(Date()) || it.allDay
        }

        // Tomorrow's events are only shown once nothing is left for today
        val filteredTomorrow = if (filteredToday.isNotEmpty()) {
            emptyList()
        } else {
            eventsForDay(tomorrow, selection)
        }

        // The refresh is based on exactly the events that will be shown, so the widget redraws
        // when the first of them ends.
        scheduleRefresh(filteredToday + filteredTomorrow, context, appWidgetId)

        return DayEvents(
            today,
            filteredToday,
            tomorrow,
            filteredTomorrow,
        )
    }

    /**
     * Finds the next moment the widget should redraw: the fold starts at midnight and lowers it to
     * the earliest end among non-all-day events. At 13:00 with timed events ending 14:30 and 17:00
     * the base is 14:30, giving a delay of about 1.5 h plus 100 ms. Tomorrow's events end after
     * midnight, so they leave midnight as the base.
     */
    private fun scheduleRefresh(
        allEvents: List<Event>,
        context: Context,
        appWidgetId: Int
    ) {
        // Start of today plus one day is the coming midnight.
        val startOfTomorrow = CalendarDay.fromDate(Date()).toDate().dateByAddingDays(1)
        val baseDate = allEvents.fold(startOfTomorrow) { base, e ->
            if (e.allDay) base else minOf(base, e.endDate(null))
        }

        val workManager = WorkManager.getInstance(context)
        Log.d("schedule next day widget $appWidgetId update for: $baseDate")
        // The extra 100 ms lands the run just after the end time, so the endDate.after(Date())
        // filter in loadEvents then excludes the event that just ended.
        val request = OneTimeWorkRequestBuilder<WidgetDayRefreshWorker>()
            .setInitialDelay(baseDate.time - System.currentTimeMillis() + 100, TimeUnit.MILLISECONDS)
            .setInputData(
                Data.Builder().putInt("appWidgetId", appWidgetId).build()
            )
            .build()
        // REPLACE keeps at most one pending refresh per widget id; each load cancels the earlier
        // request and enqueues the new one.
        workManager.enqueueUniqueWork(
            WidgetDayRefreshWorker.workName(appWidgetId),
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    /**
     * Collects one day's events in one of two modes. With custom calendars, app events from every
     * calendar are filtered to the chosen ids, and Android calendar events are added only when pro
     * features are active and at least one Android calendar is chosen. Otherwise the app's own
     * selected calendars are combined with the Android events for the day. App events come first;
     * nothing here sorts the list.
     */
    private suspend fun eventsForDay(
        day: CalendarDay,
        calendarSelection: WidgetCalendarConfig.Selection,
    ): List<Event> {
        return if (calendarSelection.customCalendars) {
            // first() takes the current emission of the flow and stops collecting, so the widget
            // reads a snapshot instead of observing.
            val zentalinEvents = zentalinEventRepository.observeEventsForAllCalendars(day, day)
                .first()
            val filtered = WidgetCalendarConfig.filterZentalinEvents(
                zentalinEvents,
                calendarSelection.zentalinCalendarIds
            )
            // Results are keyed by the day's date int; a missing key yields an empty list instead
            // of null.
            filtered[day.toDateInt()].orEmpty().let {
                if (!proFeaturesActive.get() || calendarSelection.androidCalendarIds.isEmpty()) it
                else {
                    val androidEvents = androidEventRepository
                        .findEventsForCalendarsInRange(day, day, calendarSelection.androidCalendarIds)
                    it + (androidEvents[day.toDateInt()] ?: emptyList())
                }
            }
        } else {
            val zentalinEvents = zentalinEventRepository.findEventsForDayForSelectedCalendars(day)
            val androidEvents = androidEventRepository.findEventsForDay(day)
            zentalinEvents + androidEvents
        }
    }

    /**
     * Copies each dependency out of the module; the Android events come from the widget-specific
     * repository variant.
     */
    fun inject(appModule: AppModule) {
        migrationRepository = appModule.migrationRepository
        zentalinEventRepository = appModule.eventModule.zentalinEventRepository
        androidEventRepository = appModule.eventModule.androidEventRepositoryForWidget
        proFeaturesActive = appModule.proVerificationModule.proFeaturesActive
        preferences = appModule.preferences
        calUtil = appModule.calendarModule.calUtil
        holidayUtil = appModule.holidayUtil
        viewUtil = appModule.viewUtil
    }
}

/**
 * Lays out the widget at its measured size: header, then a card area holding the elements from
 * buildElements, over either a solid or an image background. The whole widget opens
 * LauncherActivity when tapped.
 */
@Composable
internal fun DayContent(
    events: DayEvents,
    darkMode: Int,
    backgroundAlpha: Int,
    imageBackground: Boolean,
    calUtil: CalUtil,
    holidayUtil: HolidayUtil,
    preferences: Preferences,
    viewUtil: ViewUtil
) {
    val context = LocalContext.current
    val size = LocalSize.current
    var width = size.width.value
    var height = size.height.value
    // Limit to a square when taller than 190dp
    if (height > 190f) {
        height = minOf(height, width)
        width = height
    }
    // Space left below the header (30dp) and the bottom margin (15dp)
    val cardAreaHeight = height - 30f - 15f
    val elements = buildElements(events, cardAreaHeight, holidayUtil, viewUtil, context)
    val headerColor = headerTextColor(imageBackground)
    val secondaryColor = headerTextColor(imageBackground, 0.6f)

    // The outer box fills the whole widget and the inner box is centered at the clamped size, so
    // any area outside the square stays empty but still opens the app.
    Box(
        modifier = GlanceModifier
            .fillMaxSize()
            .appWidgetBackground()
            .clickable(actionStartActivity(LauncherActivity::class.java, actionParametersOf())),
        contentAlignment = Alignment.Center
    ) {
        // With an image background the box stays transparent and the bitmap below, painted at the
        // same dp size, supplies color, corners and alpha.
        val modifier = GlanceModifier.width(width.dp).height(height.dp)
        Box(
            modifier = if (imageBackground) modifier.background(Color.Transparent)
            else modifier.solidBackground(darkMode, backgroundAlpha, context)
        ) {
            if (imageBackground) {
                Image(
                    ImageProvider(imageBackgroundBitmap(width, height, backgroundAlpha, viewUtil, context)),
                    contentDescription = null,
                    modifier = GlanceModifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
            }

            Column(modifier = GlanceModifier.fillMaxSize()) {
                // The header shows the loaded day's weekday, while its date text formats the
                // current time.
                Header(events.today, headerColor, calUtil)

                // Fixed at the same height buildElements budgeted for, with content centered
                // vertically when the elements are shorter.
                Column(
                    modifier = GlanceModifier
                        .fillMaxWidth()
                        .height(cardAreaHeight.dp)
                        .padding(horizontal = 15.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Every element except the last gets a 6dp gap; buildElements counts 6dp for
                    // each element including the last, so its estimate can be up to 6dp higher
                    // than what is drawn.
                    elements.forEachIndexed { index, element ->
                        val gap = if (index < elements.lastIndex) 6.dp else 0.dp
                        when (element) {
                            is DayWidgetElement.TextElement -> TextElementView(element, secondaryColor, gap)
                            is DayWidgetElement.CardElement -> Card(element.event, events.today, gap, preferences, viewUtil)
                            is DayWidgetElement.PointsElement -> PointsElementView(element, headerColor, gap, preferences)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Header(day: CalendarDay, textColor: ColorProvider, calUtil: CalUtil) {
    val style = widgetBoldTextStyle(textColor, 13.sp)
    Row(
        modifier = GlanceModifier
            .fillMaxWidth()
            .height(30.dp)
            .padding(start = 15.dp, top = 7.dp, end = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = calUtil.shortStringForWeekday(calUtil.weekdayForDay(day)).uppercase(), style = style)
        Spacer(GlanceModifier.defaultWeight())
        Text(text = calUtil.formatDayMonthShort(Date()).uppercase(), style = style)
    }
}

@Composable
private fun Card(event: Event, day: CalendarDay, gap: Dp, preferences: Preferences, util: ViewUtil) {
    val context = LocalContext.current
    val pastelTheme = preferences.pastelTheme
    val height = cardHeight(event, context)

    val heightWithGap = height.dp + gap
    // Shared calendar events get 5dp extra start padding inside the card to leave room for the
    // owner strip.
    val topPadding = if (event.isSharedCalendarEvent()) 5.dp else 0.dp

    // Text
    val textColor = dayNightColor(context, R.color.widget_text_secondary_light, R.color.widget_text_secondary_dark)

    Box(modifier = GlanceModifier
        .fillMaxWidth()
        .height(heightWithGap)
        .padding(bottom = gap)) {

        // Shift
        val backgroundColor = dayNightColor(context, R.color.widget_day_card_background_light, R.color.widget_day_card_background_dark)
        // Shift events get a two-part card with a tinted top strip and symbol; every other type
        // gets a single rounded card.
        when (event.eventType) {
            EventType.Shift -> ShiftCardContent(event, day, backgroundColor, textColor, topPadding, pastelTheme, util)
            else -> EventCardContent(event, day, backgroundColor, textColor, topPadding, pastelTheme)
        }

        // Owner color
        if (event.isSharedCalendarEvent()) {
            // Drawn after the card content inside the same Box, so this 8dp owner-color strip
            // stacks over the card's left edge.
            Box(modifier = GlanceModifier
                .width(8.dp)
                .fillMaxHeight()
                .background(Color(event.ownerColor()))
                .cornerRadius(8.dp))
            {}
        }
    }
}

@Composable
private fun ShiftCardContent(
    event: Event, day: CalendarDay, backgroundColor: ColorProvider, textColor: ColorProvider, topPadding: Dp,
    usePastelColors: Boolean, util: ViewUtil) {

    val context = LocalContext.current

    Column(modifier = GlanceModifier
        .fillMaxSize(),
        horizontalAlignment = Alignment.Start)
    {
        val leftMargin = 10.dp + topPadding
        Row(modifier = GlanceModifier
            .fillMaxWidth()
            .height(21.dp)
            .background(imageProvider = ImageProvider(R.drawable.widget_day_card_top), colorFilter = ColorFilter.tint(eventBackgroundColor(event, usePastelColors)))
            .padding(start = leftMargin),
            verticalAlignment = Alignment.CenterVertically)
        {
            // The title color pairs the event's light and dark text colors, so it stays readable
            // on the event-colored strip.
            Text(modifier = GlanceModifier.defaultWeight(), text = event.title, style = widgetMediumTextStyle(dayNightColor(Color(event.textColor(false, usePastelColors)), Color(event.textColor(true, usePastelColors))), 13.sp), maxLines = 1)


            // Dark mode comes from the LocalWidgetDarkMode value provided in loadContent, so this
            // only works inside that provider.
            val symbolImage = shiftSymbolBitmap(event, usePastelColors, widgetIsDark(LocalWidgetDarkMode.current, context), util, context)
            Image(
                ImageProvider(Icon.createWithBitmap(symbolImage)),
                modifier = GlanceModifier.width(35.dp).fillMaxHeight(),
                contentDescription = null,
                contentScale = ContentScale.Crop)
        }

        Column(modifier = GlanceModifier
            .fillMaxWidth()
            .defaultWeight()
            .background(imageProvider = ImageProvider(R.drawable.widget_day_card_bottom), colorFilter = ColorFilter.tint(backgroundColor))
            .padding(start = leftMargin, end = 10.dp),
            verticalAlignment = Alignment.CenterVertically)
        {
            CardTexts(event, day, textColor)
        }
    }
}

@Composable
private fun EventCardContent(event: Event, day: CalendarDay, backgroundColor: ColorProvider, textColor: ColorProvider, topPadding: Dp,
    usePastelColors: Boolean) {

    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(backgroundColor)
            .cornerRadius(8.dp)
            .padding(start = 10.dp + topPadding, end = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 7dp box with a 3.5dp radius renders as a circle.
            Box(modifier = GlanceModifier
                .size(7.dp)
                .background(eventBackgroundColor(event, usePastelColors))
                .cornerRadius(3.5.dp))
            {}
            Spacer(GlanceModifier.width(5.dp))
            Text(text = event.title, style = widgetMediumTextStyle(textColor, 12.sp), maxLines = 1)
        }

        Spacer(GlanceModifier.height(4.dp))

        CardTexts(event, day, textColor)
    }
}

@Composable
private fun CardTexts(event: Event, day: CalendarDay, textColor: ColorProvider) {
    val context = LocalContext.current
    Text(text = event.timesTextFor(day, context), style = widgetMediumTextStyle(textColor, 12.sp), maxLines = 1)
    event.note?.let { commentText ->
        if (commentText.isNotBlank()) {
            Text(text = commentText, style = widgetMediumTextStyle(textColor, 12.sp), maxLines = 1)
        }
    }
}

@Composable
private fun TextElementView(element: DayWidgetElement.TextElement, textColor: ColorProvider, gap: Dp) {
    val context = LocalContext.current
    val alignment = if (element.centered) TextAlign.Center else TextAlign.Start
    Text(
        text = element.text,
        modifier = GlanceModifier
            .fillMaxWidth()
            .height(textViewHeightDp(context).dp + gap)
            .padding(bottom = gap),
        style = widgetMediumTextStyle(textColor, 13.sp, alignment),
        maxLines = 1,
    )
}

@Composable
private fun PointsElementView(element: DayWidgetElement.PointsElement, textColor: ColorProvider, gap: Dp, preferences: Preferences) {
    val context = LocalContext.current
    val pastelTheme = preferences.pastelTheme
    Row(
        modifier = GlanceModifier
            .fillMaxWidth()
            .height(pointsViewHeightDp(context).dp + gap)
            .padding(bottom = gap),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = "+ " + element.events.size, style = widgetMediumTextStyle(textColor, 13.sp))

        Spacer(GlanceModifier.width(8.dp))

        element.events.take(7).forEach { event ->
            Box(GlanceModifier.padding(end = 4.dp)) {
                Box(
                    modifier = GlanceModifier
                        .size(10.dp)
                        .background(eventBackgroundColor(event, pastelTheme))
                        .cornerRadius(5.dp)) {}
            }
        }
    }
}


/**
 * Greedily fills the card area in a fixed order: today's holiday text, today's cards, then, when
 * today is empty, a Tomorrow label, tomorrow's holiday and tomorrow's cards, then one points row
 * for overflow, and a centered no-entry text when nothing was added. elementsHeight tracks the dp
 * already used, including 6dp per element. Text elements are added without checking the budget;
 * only cards can overflow into the points row.
 */
private fun buildElements(
        dayEvents: DayEvents,
        cardAreaHeight: Float,
        holidayUtil: HolidayUtil,
        viewUtil: ViewUtil,
        context: Context
): List<DayWidgetElement> {
    val elements = mutableListOf<DayWidgetElement>()
    var elementsHeight = 0f
    val extraEvents = mutableListOf<Event>()
    fun addElement(element: DayWidgetElement) {
        elements.add(element)
        elementsHeight += elementHeight(element, context) + 6 // 6dp divider height
    }

    // A card moves to extraEvents when adding it would exceed the budget, when 8 elements are
    // already present, or when it is not the last card and the points row would no longer fit
    // after it. Example with a 155dp budget, 100dp used and a 44dp card: 100 + 50 = 150 fits, but
    // if more cards follow, 150 + 15 = 165 overflows, so this card and all later ones become dots.
    fun displayCards(cards: List<Event>) {
        // Once a card goes to the extra events, all following cards do too
        var addToExtra = false
        cards.forEachIndexed { index, item ->
            val card = DayWidgetElement.CardElement(item)
            val divider = 6

            // Don't display when exceeding card area height.
            val cardHeightWithDivider = elementHeight(card, context) + divider
            // The 8-element cap counts holiday and label texts as well as cards.
            if (elementsHeight + cardHeightWithDivider > cardAreaHeight || elements.size >= 8) {
                addToExtra = true
            }

            // The first condition is true only for cards that are not last; the last card needs no
            // room reserved for a points row below it.
            if (cards.size - (index + 1) > 0 && ((elementsHeight + cardHeightWithDivider + pointsViewHeightDp(context)) > cardAreaHeight)){ // Adding text for extra events doesn't fit anymore
                addToExtra = true
            }


            if (addToExtra) {
                extraEvents.add(item)
            } else {
                addElement(card)
            }
        }
    }

    // Show todays holidays
    if (holidayUtil.hasHoliday(dayEvents.today)) {
        addElement(DayWidgetElement.TextElement(holidayUtil.getHolidaysString(dayEvents.today)))
    }

    // Show todays events
    displayCards(dayEvents.todayEvents)

    // If there are no events today, show tomorrows events.
    if (dayEvents.tomorrowEvents.isNotEmpty() && dayEvents.todayEvents.isEmpty()) {
        val text = context.getString(R.string.Tomorrow).uppercase()
        addElement(DayWidgetElement.TextElement(text))
        if (holidayUtil.hasHoliday(dayEvents.tomorrow)) {
            addElement(DayWidgetElement.TextElement(holidayUtil.getHolidaysString(dayEvents.tomorrow)))
        }

        displayCards(dayEvents.tomorrowEvents)
    }

    // A single points row collects all overflow cards; its own height is added after the cards are
    // placed and isn't checked against the budget.
    if (extraEvents.isNotEmpty()) {
        addElement(DayWidgetElement.PointsElement(extraEvents))
    }

    // Reached only when there is no holiday, no card and no overflow.
    if (elements.isEmpty()) {
        addElement(DayWidgetElement.TextElement(context.getString(R.string.no_entry), centered = true))
    }

    return elements
}

/**
 * The line height for 12sp card text, never below 15dp.
 */
private fun cardCommentLineHeightDp(context: Context) = maxOf(15.0f, widgetTextLineHeightDp(context, 12f))

private fun textViewHeightDp(context: Context) = widgetTextLineHeightDp(context, 13.0f)


// ==== Dimensions and spacing ====

private fun elementHeight(element: DayWidgetElement, context: Context) =
    when (element) {
        is DayWidgetElement.TextElement -> textViewHeightDp(context)
        is DayWidgetElement.CardElement -> cardHeight(element.event, context)
        is DayWidgetElement.PointsElement -> pointsViewHeightDp(context)
    }


/**
 * Base 44dp for the title and times, plus one note line when the note is non-blank; if the 12sp
 * line height were 14dp, maxOf lifts it to 15 and the card becomes 59dp.
 */
private fun cardHeight(event: Event, context: Context): Float {
    var viewHeight = 44f

    event.note?.let {
        if (it.isNotBlank()) viewHeight += cardCommentLineHeightDp(context)
    }
    return viewHeight
}

/**
 * The points row is one 13sp line, at least 15dp tall.
 */
private fun pointsViewHeightDp(context: Context): Float = maxOf(15.0f, widgetTextLineHeightDp(context, 13f))

@Composable
private fun headerTextColor(usePastelColors: Boolean, opacity: Float = 1f): ColorProvider {
    val context = LocalContext.current
    if (usePastelColors) {
        // Show always in white
        val color = Color(context.getColor(R.color.widget_text_primary_dark))
        return ColorProvider(color.copy(alpha = color.alpha * opacity))
    } else {
        return dayNightColor(context, R.color.widget_text_primary_light, R.color.widget_text_primary_dark, opacity)
    }
}

@Composable
private fun eventBackgroundColor(event: Event, usePastelColors: Boolean): ColorProvider =
    dayNightColor(Color(event.backgroundColor(false, usePastelColors)), Color(event.backgroundColor(true, usePastelColors)))

/**
 * The stored alpha is a percentage mapped to 0–1, so 80 gives 0.8. Modes 0 and 1 pick a solid
 * color; any other value passes the raw percentage and mode to widgetBackground for a bitmap.
 */
private fun GlanceModifier.solidBackground(darkMode: Int, backgroundAlpha: Int, context: Context): GlanceModifier {
    val alpha = backgroundAlpha / 100f
    return when (darkMode) {
        0 -> background(Color(context.getColor(R.color.widget_day_background_light)).copy(alpha = alpha))
            .cornerRadius(R.dimen.widget_corner_radius)
        1 -> background(Color(context.getColor(R.color.widget_day_background_dark)).copy(alpha = alpha))
            .cornerRadius(R.dimen.widget_corner_radius)
        else -> background(ImageProvider(widgetBackground(backgroundAlpha, darkMode)))
            .cornerRadius(R.dimen.widget_corner_radius)
    }
}

private fun shiftSymbolBitmap(
    event: Event,
    usePastelColors: Boolean,
    darkMode: Boolean,
    viewUtil: ViewUtil,
    context: Context
): Bitmap {
    val symbolSize = viewUtil.dpToPx(34f)
    val symbol = Bitmap.createScaledBitmap(
        shiftSymbolImage(event, usePastelColors, darkMode, viewUtil, context).load(),
        symbolSize, symbolSize, true
    )
    // ARGB_8888 keeps transparency around the symbol, so the tinted strip shows through.
    val bitmap = Bitmap.createBitmap(viewUtil.dpToPx(35f), viewUtil.dpToPx(21f), Bitmap.Config.ARGB_8888)
    // Draw the symbol shifted up so it fits the 21dp card top
    Canvas(bitmap).drawBitmap(symbol, 0f, -viewUtil.dpToPx(8.5f).toFloat(), Paint(Paint.ANTI_ALIAS_FLAG))
    return bitmap
}

/**
 * Sets up DetailsImage to draw only the symbol foreground of this one event, with no note
 * indicator or edit state, at 40dp square; shiftSymbolBitmap then scales that result to 34dp.
 */
private fun shiftSymbolImage(
    event: Event,
    usePastelColors: Boolean,
    darkMode: Boolean,
    viewUtil: ViewUtil,
    context: Context
): DetailsImage {
    val image = DetailsImage(context)
    image.entries = listOf(event)
    image.showNoteIndicator = false
    image.backgroundOnly = false
    image.editMode = false
    image.shiftMode1 = ViewMode1.symbol
    image.shiftMode2 = ViewMode2.none
    image.usePastelColors = usePastelColors
    image.forgroundOnly = true
    image.darkMode = darkMode
    image.darkBackground = darkMode
    image.size = Size(viewUtil.dpToPx(40), viewUtil.dpToPx(40))
    return image
}

private fun imageBackgroundBitmap(
    widthDp: Float,
    heightDp: Float,
    backgroundAlpha: Int,
    viewUtil: ViewUtil,
    context: Context
): Bitmap {
    val bitmap = Bitmap.createBitmap(
        viewUtil.dpToPx(widthDp).coerceAtLeast(1),
        viewUtil.dpToPx(heightDp).coerceAtLeast(1),
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)

    val gradient: Drawable = context.resources.getDrawable(R.drawable.day_widget_gradient, null)
    // In landscape the gradient is drawn as a width-sized square shifted up by half the extra
    // height, so a 300×200px canvas draws a 300px square at −50px and shows its middle.
    if (canvas.width > canvas.height) {
        // Draw the gradient as a square, centered vertically
        canvas.save()
        canvas.translate(0f, (canvas.width - canvas.height) / 2f * -1f)
        gradient.setBounds(0, 0, canvas.width, canvas.width)
        gradient.draw(canvas)
        canvas.restore()
    } else {
        gradient.setBounds(0, 0, canvas.width, canvas.height)
        gradient.draw(canvas)
    }

    val lines: Drawable = context.resources.getDrawable(R.drawable.day_widget_lines, null)
    val linesTop = viewUtil.dpToPx(40)
    // Scaling keeps the lines at full canvas width. linesTop is set inside the scaled canvas, so
    // the actual offset is 40dp times scale.
    val scale = canvas.width.toFloat() / lines.intrinsicWidth
    canvas.save()
    canvas.scale(scale, scale)
    lines.setBounds(0, linesTop, lines.intrinsicWidth, lines.intrinsicHeight + linesTop)
    lines.draw(canvas)
    canvas.restore()

    return roundedCornerBitmap(
        bitmap,
        context.resources.getDimension(R.dimen.widget_corner_radius),
        (backgroundAlpha * 255 / 100f).toInt()
    )
}

/**
 * Clips the bitmap to rounded corners and applies alpha in one pass. A fully opaque rounded rect
 * is drawn as a mask on a cleared canvas, and SRC_IN then keeps source pixels only where the mask
 * is, scaled by the paint alpha.
 */
private fun roundedCornerBitmap(bitmap: Bitmap, radius: Float, alpha: Int): Bitmap {
    val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    val paint = Paint()
    paint.isAntiAlias = true
    val rect = Rect(0, 0, bitmap.width, bitmap.height)
    canvas.drawARGB(0, 0, 0, 0)
    // Only this color's full opacity matters: it makes the mask cover the rounded rect completely,
    // so SRC_IN keeps every source pixel inside it.
    paint.color = 0xFF424242.toInt()
    canvas.drawRoundRect(RectF(rect), radius, radius, paint)
    // Keep only the source pixels inside the rounded rect
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    paint.alpha = alpha
    canvas.drawBitmap(bitmap, rect, rect, paint)
    return output
}
