/*
 * Hosts the calendar edit screen in its own activity and defines the contract callers use to open
 * it and read back a saved calendar id. Contract.createIntent writes Params into intent extras,
 * and onCreate reads them back under the same keys. The screen's onClose callback either sets a
 * result carrying the id or simply finishes, and parseResult then turns that result into a
 * CalendarId or null. Each extra key must match exactly between the place that writes it and the
 * place that reads it.
 */
package app.zentalin.calendar.ui.edit

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.toCalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.interop.LegacyCardBridge
import app.zentalin.common.ui.interop.LocalLegacyCardBridge
import app.zentalin.common.ui.theme.applyXmlTheme
import app.zentalin.common.ui.transparentEdgeToEdge

class EditCalendarActivity : BaseActivity() {

    class Contract : ActivityResultContract<Params, CalendarId?>() {

        override fun createIntent(context: Context, input: Params): Intent {
            return Intent(context, EditCalendarActivity::class.java).apply {
                putExtra("modalActivity", input.modal)
                // A null calendar id is stored as a null string extra, which onCreate reads back
                // as a null CalendarId.
                putExtra("calendarId", input.calendarId?.value)
                putExtra("calendarType", input.type.value)
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): CalendarId? {
            // Any code other than RESULT_OK returns null. This includes the cancel code an
            // activity reports when it finishes without calling setResult.
            if (resultCode != RESULT_OK) return null
            val createdCalendarId = intent?.getStringExtra("createdCalendarId") ?: return null
            return createdCalendarId.toCalendarId()
        }
    }

    data class Params(
        val calendarId: CalendarId?,
        val type: CalendarType,
        val modal: Boolean = false,
    )

    override fun getTheme(): Resources.Theme = applyXmlTheme(super.getTheme())

    override fun onCreate(savedInstanceState: Bundle?) {
        transparentEdgeToEdge()
        super.onCreate(savedInstanceState)

        /**
         * Built once per onCreate from the fragment manager and offered to the whole composition
         * through LocalLegacyCardBridge.
         */
        val legacyCardBridge = LegacyCardBridge(supportFragmentManager)
        val calendarId = intent.extras?.getString("calendarId")?.toCalendarId()
        /**
         * Bundle.getInt returns 0 for a missing key, and that 0 is handed to fromValue. The error
         * is thrown only when extras is absent or fromValue yields null.
         */
        val calendarType = intent.extras?.getInt("calendarType")?.let(CalendarType::fromValue)
            ?: error("Edit Calendar Activity requires a calendar type")

        setContent {
            CompositionLocalProvider(LocalLegacyCardBridge provides legacyCardBridge) {
                // Keyed on the activity. A null id finishes without setting a result, so the
                // caller's parseResult sees a non-OK code and returns null.
                val onSaved = remember(this) {
                    { savedCalendarId: CalendarId? ->
                        savedCalendarId?.value?.let { rawId ->
                            setResult(RESULT_OK, Intent().putExtra("createdCalendarId", rawId))
                        }
                        finish()
                        overridePendingTransition()
                    }
                }

                EditCalendarScreen(
                    onClose = onSaved,
                    calendarId = calendarId,
                    type = calendarType,
                )
            }
        }
    }
}
