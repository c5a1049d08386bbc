package app.zentalin.host

import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.os.Looper
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.impl.WorkManagerImpl
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.DatabaseUtil
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.common.utils.ReportUtil
import app.zentalin.common.utils.SingletonHolder
import app.zentalin.common.utils.StaticUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import com.google.firebase.FirebaseApp
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.cancel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.util.ReflectionHelpers

/**
 * Each test starts as a new process would (the host's part). Robolectric keeps one class loader per SDK, so static
 * state would carry an earlier test's Application into the next one: before the Application is created, the earlier
 * app stops what it started (stopPreviousApp), then the app module, the context singletons, the instances of
 * WorkManager, Firebase and androidx.startup, and the process lifecycle are dropped, as a process start finds them;
 * Compose's UI dispatcher (made once) counts no dispatch as posted, since the looper and the choreographer are cleared. And as Android does, the
 * manifest's content providers (FirebaseInitProvider, androidx.startup's InitializationProvider, the FileProvider)
 * are created before Application.onCreate: Robolectric has that step but leaves it off, so it is switched on here.
 * The device's AndroidKeyStore provider is installed anew (AndroidKeyStore.kt).
 * Registered in META-INF/services as a Robolectric plugin.
 */
class FreshProcess : TestEnvironmentLifecyclePlugin {

    override fun onSetupApplicationState() {
        installContentProvidersFirst()
        AndroidKeyStore.install()
        val module = runCatching { appModuleInstance }.getOrNull()
        if (module != null) {
            stopPreviousApp(module)
            Class.forName("app.zentalin.main.di.AppModuleKt").getDeclaredField("appModuleInstance")
                .apply { isAccessible = true }.set(null, null)
        }
        val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val creator = SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
        for (holder in listOf<SingletonHolder<*, *>>(Preferences, WidgetUtil, CalUtil, HolidayUtil, ViewUtil, RecurrenceUtil,
            DatabaseUtil, StaticUtil, ReportUtil, DevSettingsPreferences)) {
            val make = holder.javaClass.enclosingClass.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
            instance.set(holder, null)
            creator.set(holder, { c: Context -> make.newInstance(c) })
        }
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        FirebaseApp.clearInstancesForTest()
        // a dispatch it posted went with the looper's queue: left as posted, it would never run a task or frame again
        if (ReflectionHelpers.getStaticField<Lazy<*>>(AndroidUiDispatcher::class.java, "Main\$delegate").isInitialized()) {
            val ui = AndroidUiDispatcher.Main[ContinuationInterceptor]
            for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) ReflectionHelpers.setField(ui, flag, false)
        }
        androidx.startup.AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        (Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("initialized").apply { isAccessible = true }
            .get(null) as AtomicBoolean).set(false)
        // ProcessLifecycleOwner keeps its one instance (and the observers of the last Application) in a static final field
        val owner = ProcessLifecycleOwner::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        val field = ProcessLifecycleOwner::class.java.getDeclaredField("newInstance")
        val unsafeClass = Class.forName("sun.misc.Unsafe")
        val unsafe = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        unsafeClass.getMethod("putObject", Any::class.java, Long::class.javaPrimitiveType, Any::class.java).invoke(unsafe,
            unsafeClass.getMethod("staticFieldBase", java.lang.reflect.Field::class.java).invoke(unsafe, field),
            unsafeClass.getMethod("staticFieldOffset", java.lang.reflect.Field::class.java).invoke(unsafe, field), owner)
    }

    /**
     * The previous test's app stops what it started, as its process would end, before anything of it is dropped: its
     * activities are destroyed (their scopes, view models and compositions end), its app scope is cancelled, its
     * WorkManager cancels its work and lets the running work end (a worker it started late would build the next test's
     * app module on the old app), its database closes, and what it left posted on the main looper goes.
     */
    private fun stopPreviousApp(module: AppModule) {
        RuntimeEnvironment.getActivityThread()?.let { thread ->
            ReflectionHelpers.getField<Map<*, *>>(thread, "mActivities").values
                .map { ReflectionHelpers.getField<Activity>(it, "activity") }.filterNot { it.isDestroyed }
                .forEach { runCatching { Instrumentation().callActivityOnDestroy(it) } }
        }
        runCatching { module.coroutineScope.cancel() }
        WorkManagerImpl.getInstance()?.let { work ->
            runCatching { work.cancelAllWork().result.get(10, TimeUnit.SECONDS) }
            // the running work's ends are reported on the main looper
            val end = System.currentTimeMillis() + 10_000
            fun busy() = work.processor.hasWork() || work.workTaskExecutor.serialTaskExecutor.hasPendingTasks()
            do { runCatching { shadowOf(Looper.getMainLooper()).idle() }; Thread.sleep(10) } while (busy() && System.currentTimeMillis() < end)
        }
        if (ReflectionHelpers.getField<Lazy<*>>(module, "database\$delegate").isInitialized()) module.database.close()
        ShadowPausedLooper.resetLoopers()
    }

    private fun installContentProvidersFirst() {
        val runner = ClassLoader.getSystemClassLoader().loadClass("org.robolectric.RobolectricTestRunner")
        val injector = runner.getDeclaredField("DEFAULT_INJECTOR").apply { isAccessible = true }.get(null)
        val managerClass = runner.classLoader.loadClass("org.robolectric.internal.SandboxManager")
        val manager = injector.javaClass.getMethod("getInstance", Class::class.java).invoke(injector, managerClass)
        val sandboxes = managerClass.getDeclaredField("sandboxesByKey").apply { isAccessible = true }.get(manager) as Map<*, *>
        val environment = sandboxes.values.map { it!!.javaClass.getMethod("getTestEnvironment").invoke(it) }.single { env ->
            (env.javaClass.getDeclaredField("testEnvironmentLifecyclePlugins").apply { isAccessible = true }.get(env) as Array<*>)
                .any { it === this }
        }
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
    }
}
