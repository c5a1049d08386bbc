/*
 * Builds the notification feature's objects from the shared app module and exposes the repository
 * and scheduler through NotificationModule. The DAO is read from the database as soon as the
 * module is constructed. The repository, alarm wrapper, WorkManager wrapper and scheduler are each
 * created only on first access. The scheduler combines them with the event repository, data-change
 * delegator and calendar utility taken from other modules.
 */
package app.zentalin.notification.di

import android.app.AlarmManager
import android.content.Context
import androidx.work.WorkManager
import app.zentalin.main.di.AppModule
import app.zentalin.notification.data.AlarmRequestRepositoryImpl
import app.zentalin.notification.data.AndroidSystemAlarm
import app.zentalin.notification.data.AndroidWorkManager
import app.zentalin.notification.data.db.AlarmRequestDao
import app.zentalin.notification.domain.AlarmRequestRepository
import app.zentalin.notification.domain.NotificationScheduler
import app.zentalin.notification.domain.contracts.SystemAlarmContract
import app.zentalin.notification.domain.contracts.WorkManagerContract

class NotificationModuleImpl(
    private val appModule: AppModule,
) : NotificationModule {

    // base dependencies
    val alarmRequestDao: AlarmRequestDao = appModule.database.alarmRequestDao()

    /**
     * Reuses the eagerly obtained DAO and is handed the app's withTransaction alongside it.
     */
    override val alarmRequestRepository: AlarmRequestRepository by lazy {
        AlarmRequestRepositoryImpl(
            dao = alarmRequestDao,
            withTransaction = appModule.withTransaction,
        )
    }

    // Alarm
    val alarmManager: SystemAlarmContract by lazy {
        // The cast to AlarmManager is non-nullable, so it throws if getSystemService returns null.
        AndroidSystemAlarm(
            context = appModule.context,
            realAlarmManager = appModule.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager,
            prefs = appModule.preferences,
        )
    }

    // Worker Manager
    val workManagerContract: WorkManagerContract by lazy {
        AndroidWorkManager(
            realWorkManager = WorkManager.getInstance(appModule.context),
        )
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads, such as from two workers,
     * still get one scheduler per module instance.
     */
    override val notificationScheduler: NotificationScheduler by lazy {
        NotificationScheduler(
            zentalinEventRepository = appModule.eventModule.zentalinEventRepository,
            dataChangeDelegator = appModule.dataChangeDelegator,
            calUtil = appModule.calendarModule.calUtil,
            alarmManager = alarmManager,
            workManager = workManagerContract,
            alarmRequestRepository = alarmRequestRepository,
        )
    }
}
