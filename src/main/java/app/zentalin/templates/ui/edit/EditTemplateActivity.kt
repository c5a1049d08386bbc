/*
 * Opens the template editor. It reads an optional uuid, calendar id and day number from the
 * launching intent, then shows EditTemplateScreen inside a CompositionLocalProvider that exposes a
 * LegacyCardBridge bound to this activity's fragment manager. Any missing extra reaches the screen
 * as null.
 */
package app.zentalin.templates.ui.edit

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.interop.LegacyCardBridge
import app.zentalin.common.ui.interop.LocalLegacyCardBridge
import app.zentalin.common.ui.transparentEdgeToEdge

class EditTemplateActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        transparentEdgeToEdge()

        super.onCreate(savedInstanceState)

        // Built once per onCreate and handed to the composables below through
        // LocalLegacyCardBridge.
        val bridge = LegacyCardBridge(supportFragmentManager)

        // Load uuid
        val uuid = intent.getStringExtra(INTENT_UUID)
        val jobCalendarIdString = intent.getStringExtra(INTENT_JOB_CALENDAR_ID)
        // -1 marks a missing extra: getIntExtra returns it as the default, and takeIf turns it
        // into null below, so a real day value of -1 is also treated as absent.
        val autoInsertDay = intent
            .getIntExtra(INTENT_AUTO_INSERT_DAY, -1)

        setContent {
            CompositionLocalProvider(
                LocalLegacyCardBridge provides bridge
            ) {
                EditTemplateScreen(
                    onNavigateBack = {
                        finish()
                        overridePendingTransition()
                    },
                    uuid = uuid,
                    jobCalendarId = jobCalendarIdString?.let { CalendarId(it) },
                    autoInsertDay = autoInsertDay.takeIf { it != -1 }?.let { CalendarDay(it) },
                )
            }
        }
    }

    companion object {
        private const val INTENT_UUID = "uuid"
        private const val INTENT_JOB_CALENDAR_ID = "jobCalendarId"
        private const val INTENT_AUTO_INSERT_DAY = "autoInsertDay"
    }
}
