package app.zentalin.event.ui

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.event.domain.models.Event
import app.zentalin.event.ui.components.MonthContentView
import app.zentalin.host.Screens
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.templates.domain.Template
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric

/**
 * Test support for the calendar part's tests. Each test starts with the default calendars that AppInitializer creates
 * at launch (the host gives each test a fresh process: module, database and singletons).
 */
internal fun calendarApp(): AppModule {
    Screens.noAnimations()
    runBlocking { appModuleInstance.calendarModule.calendarRepository.createDefaultCalendars() }
    return appModuleInstance
}

/** TabbarActivity as the launcher opens it (Calendar tab), after its first second. */
internal fun launchTabbar(intent: Intent? = null): TabbarActivity =
    Robolectric.buildActivity(TabbarActivity::class.java, intent).setup().get().also { Screens.idle(1000) }

internal fun monthFragment(activity: TabbarActivity): MonthFragment =
    activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        .filterIsInstance<MonthFragment>().single()

/** The laid-out week row of the month grid that holds [day] of its own month. */
internal fun weekView(month: MonthFragment, day: CalendarDay): MonthContentView {
    val list = month.list!!
    return (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<MonthContentView>()
        .first { v -> v.week.days.any { it == day && it.dayOfThisMonth } && v.height > 0 }
}

/** A finger down and up on [day]'s cell of the month grid, as MonthContentView reads taps. */
internal fun tapDay(month: MonthFragment, day: CalendarDay) {
    val week = weekView(month, day)
    val x = week.paddingLeft + week.itemWidth * (week.week.days.indexOfFirst { it == day } + 0.5f)
    val y = week.height / 2f
    val t = SystemClock.uptimeMillis()
    week.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    week.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    Screens.idle(500)
}

/** A shift template of the first job, stored as the Shifts tab stores one. */
internal fun storeTemplate(title: String): Template {
    val job = runBlocking { appModuleInstance.calendarModule.calendarRepository.getCalendarsForTypeNotDeleted(CalendarType.Job).first() }
    val template = PreviewData.Template.copy(uuid = UUID.randomUUID().toString(), title = title, calendar = job, notifications = listOf())
    runBlocking { appModuleInstance.templateModule.templateRepository.createTemplate(template) }
    return template
}

/** A shift of a new template [title] on [day]. */
internal fun storeShift(day: CalendarDay, title: String): Event = runBlocking {
    val events = appModuleInstance.eventModule.zentalinEventRepository
    events.findEventByUuid(events.createShiftWithTemplate(day, storeTemplate(title), null, null))!!
}

/**
 * Lets [millis] pass while the window is drawn on every frame, as the screen does: drawer slides settle while drawn.
 * Needs native graphics (@GraphicsMode(NATIVE)).
 */
internal fun drawFor(root: View, millis: Long) {
    val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888))
    repeat((millis / 16).toInt()) {
        Screens.settle(16)
        root.draw(canvas)
    }
}
