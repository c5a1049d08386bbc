/*
 * Acts as the entry screen. It builds the app module and injects its dependencies. It then either
 * routes to the Realm migration screen, or runs app initialization and opens TabbarActivity in a
 * fresh task. When it opens TabbarActivity, it copies selected extras from its own launching
 * intent onto that intent and then finishes itself.
 */
package app.zentalin.common.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.zentalin.common.domain.MigrationRepository
import app.zentalin.common.ui.realmmigration.RealmMigrationActivity
import app.zentalin.common.ui.theme.clearStackAndLaunch
import app.zentalin.common.utils.Constants
import app.zentalin.main.AppInitializer
import app.zentalin.main.Application
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule

class LauncherActivity : AppCompatActivity() {
    private lateinit var migrationRepository: MigrationRepository
    private lateinit var appInitializer: AppInitializer

    override fun onCreate(savedInstanceState: Bundle?) {
        // Ensure the app is initialized
        initAppModule(applicationContext)
        // The lateinit fields are assigned here, before either is read below.
        inject(appModuleInstance)
        super.onCreate(savedInstanceState)

        // Check if Realm migration is needed
        if (migrationRepository.isMigrationNeeded()) {
            clearStackAndLaunch(RealmMigrationActivity::class.java)
        } else {
            // Perform other initialization tasks
            appInitializer.initialize()

            // Launch the main activity
            val tabbarActivityIntent = Intent(this, TabbarActivity::class.java).apply {
                // NEW_TASK with CLEAR_TASK discards the existing task, so TabbarActivity becomes
                // its root.
                flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            if (intent.hasExtra("uuid")) {
                tabbarActivityIntent.putExtra("uuid", intent.getStringExtra("uuid"))
            }

            // Extras are copied only when present, so getIntExtra's default of 0 is never
            // forwarded for a missing key.
            if (intent.hasExtra("recurrenceInstanceDateInt")) {
                tabbarActivityIntent.putExtra(
                    "recurrenceInstanceDateInt",
                    intent.getIntExtra(
                        "recurrenceInstanceDateInt",
                        0
                    )
                )
            }

            if (intent.hasExtra(Constants.WIDGET_OPEN_DATE_INT)) {
                tabbarActivityIntent.putExtra(
                    Constants.WIDGET_OPEN_DATE_INT,
                    intent.getIntExtra(Constants.WIDGET_OPEN_DATE_INT, 0)
                )
                (application as? Application)?.setBackgroundEnterTime(null)
            }

            startActivity(tabbarActivityIntent)
            finish()
        }
    }

    fun inject(appModule: AppModule) {
        migrationRepository = appModule.migrationRepository
        appInitializer = appModule.appInitializer
    }
}
