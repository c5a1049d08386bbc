package app.zentalin.event.ui

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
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
import java.time.Duration
import java.util.UUID
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers

/**
 * Test support for the calendar part's tests. Each test starts with the default calendars that AppInitializer creates
 * at launch (the host gives each test a fresh process: module, database and singletons).
 */
internal fun freshApp(): AppModule {
    Screens.noAnimations()
    // Frames 16 ms apart, as on a 60 Hz screen.
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    unstickComposeDispatchers()
    runBlocking { appModuleInstance.calendarModule.calendarRepository.createDefaultCalendars() }
    return appModuleInstance
}

/**
 * Compose's main-thread dispatchers outlive a test too (one static, one per thread). One that had a dispatch posted
 * when the previous test ended keeps believing it is posted after the looper was cleared, and then never runs a task
 * or frame again: effects, recomposition and flows collected by Compose stall. They are told nothing is posted.
 */
private fun unstickComposeDispatchers() {
    for (context in listOf(AndroidUiDispatcher.Main, AndroidUiDispatcher.CurrentThread)) {
        val dispatcher = context[ContinuationInterceptor] as AndroidUiDispatcher
        ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
        ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
        dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
    }
}

/**
 * The root views of every window shown (activity, dialogs, Compose sheets and popups), oldest first. Their Compose
 * content is measured and laid out first: Compose does that while drawing, and nothing draws here.
 */
internal fun windowRoots(): List<View> {
    val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    return ReflectionHelpers.getField<List<View>>(global, "mViews").filter { it.isShown }
        .onEach { root -> Screens.composeRoots(root).forEach { it.measureAndLayoutForTest() } }
}

/**
 * Lets [millis] of main-looper time pass, task by task. Unlike Screens.idle it ends: while a Compose popup is shown,
 * every frame asks for the next one and each vsync moves the clock on, so "until nothing is due" never comes.
 */
internal fun runFor(millis: Long) {
    val looper = shadowOf(Looper.getMainLooper())
    val end = SystemClock.uptimeMillis() + millis
    while (SystemClock.uptimeMillis() < end) {
        if (!looper.isIdle) {
            looper.runOneTask()
            continue
        }
        val next = looper.nextScheduledTaskTime.toMillis()
        val now = SystemClock.uptimeMillis()
        ShadowSystemClock.advanceBy(Duration.ofMillis(if (next in (now + 1)..end) next - now else end - now))
    }
}

/** Taps the clickable Compose node labelled [text] (text or content description) in the newest window showing it. */
internal fun tapInWindows(text: String): Boolean {
    for (root in windowRoots().asReversed()) for (compose in Screens.composeRoots(root)) {
        val node = Screens.find(compose.semanticsOwner.rootSemanticsNode) { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                (n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
                    n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true)
        }
        if (node != null) {
            node.config[SemanticsActions.OnClick].action!!.invoke()
            runFor(500)
            return true
        }
    }
    return false
}

/** The texts of all windows. */
internal fun windowTexts(): List<String> = windowRoots().flatMap { Screens.texts(it) }

/** Types [text] into the first editable Compose field of the newest window that has one. */
internal fun typeInWindows(text: String) {
    for (root in windowRoots().asReversed()) for (compose in Screens.composeRoots(root)) {
        val field = Screens.find(compose.semanticsOwner.rootSemanticsNode) { it.config.getOrNull(SemanticsActions.SetText) != null }
        if (field != null) {
            field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
            runFor(300)
            return
        }
    }
    error("no text field shown")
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

/** Lets the main looper and the app's background threads run until [done] holds (at most 10 s). */
internal fun <T> waitFor(what: String, done: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        runFor(50)
        done()?.let { return it }
        check(System.currentTimeMillis() < end) { "$what not within 10 s" }
        Thread.sleep(20)
    }
}

/**
 * Lets [millis] pass while the window is drawn on every frame, as the screen does: drawer slides settle while drawn.
 * Needs native graphics (@GraphicsMode(NATIVE)).
 */
internal fun drawFor(root: View, millis: Long) {
    val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888))
    repeat((millis / 16).toInt()) {
        runFor(16)
        root.draw(canvas)
    }
}
