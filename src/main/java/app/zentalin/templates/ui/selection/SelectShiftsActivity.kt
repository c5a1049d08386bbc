/*
 * Launches a shift-selection screen and returns what the user picked. Contract writes Params into
 * Intent extras under the companion's keys. onCreate reads those same keys back and hands them to
 * SelectShiftsScreen. parseResult turns the returned Intent's templates and jobs arrays into
 * Result. Jobs cross the Intent as plain strings: they are built from CalendarId.value and rebuilt
 * with CalendarId(it).
 */
package app.zentalin.templates.ui.selection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.common.ui.transparentEdgeToEdge
import app.zentalin.common.ui.theme.enableSlideOutOnClose

class SelectShiftsActivity : ComponentActivity() {

    /**
     * Extra keys shared by createIntent, onCreate and parseResult; parseResult expects the
     * returned Intent to carry the templates and jobs arrays under these same keys.
     */
    companion object {
        private const val SELECT_SHIFTS_EXCLUDE_MODE = "excludeMode"
        private const val SELECT_SHIFTS_SELECTED_TEMPLATES = "selectedTemplates"
        private const val SELECT_SHIFTS_SELECTED_JOBS = "selectedJobs"
        private const val SELECT_SHIFTS_FILTER_RESULT_FOR_JOB = "filterResultForJobs"
    }

    class Contract : ActivityResultContract<Params, Result?>() {

        override fun createIntent(context: Context, input: Params): Intent {
            return Intent(context, SelectShiftsActivity::class.java).apply {
                // Both branches write the same four extras and differ only in the exclude-mode
                // flag, so onCreate reads them without knowing which variant was used.
                when (input) {
                    is Params.Exclude -> {
                        putExtra(SELECT_SHIFTS_EXCLUDE_MODE, true)
                        putExtra(
                            SELECT_SHIFTS_SELECTED_JOBS,
                            input.selectedJobs.map { it.value }.toTypedArray()
                        )
                        putExtra(SELECT_SHIFTS_SELECTED_TEMPLATES, input.selectedTemplates.toTypedArray())
                        putExtra(SELECT_SHIFTS_FILTER_RESULT_FOR_JOB, input.filterResultForJob)
                    }
                    is Params.Include -> {
                        putExtra(SELECT_SHIFTS_EXCLUDE_MODE, false)
                        putExtra(
                            SELECT_SHIFTS_SELECTED_JOBS,
                            input.selectedJobs.map { it.value }.toTypedArray()
                        )
                        putExtra(SELECT_SHIFTS_SELECTED_TEMPLATES, input.selectedTemplates.toTypedArray())
                        putExtra(SELECT_SHIFTS_FILTER_RESULT_FOR_JOB, input.filterResultForJobs)
                    }
                }
            }
        }

        /**
         * RESULT_OK needs a non-null Intent holding both string arrays, or checkNotNull or !!
         * throws; any other code, such as a cancel, gives null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Result? {
            return when (resultCode) {
                Activity.RESULT_OK -> checkNotNull(intent).let {
                    Result(
                        selectedTemplates = it.getStringArrayExtra(SELECT_SHIFTS_SELECTED_TEMPLATES)!!.toList(),
                        selectedJobs = it.getStringArrayExtra(SELECT_SHIFTS_SELECTED_JOBS)!!.toList()
                    )
                }
                else -> null
            }
        }


    }

    data class Result(
        val selectedTemplates: List<String>,
        val selectedJobs: List<String>)

    /**
     * Include defaults selectedTemplates to an empty list, while Exclude requires it to be given.
     */
    sealed interface Params {
        data class Include(
            val selectedJobs: List<CalendarId>,
            val selectedTemplates: List<String> = listOf(),
            val filterResultForJobs: Boolean
        ) : Params
        data class Exclude(
            val selectedJobs: List<CalendarId>,
            val selectedTemplates: List<String>,
            val filterResultForJob: Boolean
        ): Params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        transparentEdgeToEdge()
        super.onCreate(savedInstanceState)
        enableSlideOutOnClose()
        // Missing extras fall back to empty arrays and false, so the activity still opens when
        // started without the contract.
        val preselectedJobs = intent.getStringArrayExtra(SELECT_SHIFTS_SELECTED_JOBS) ?: arrayOf()
        val preselectedTemplates = intent.getStringArrayExtra(SELECT_SHIFTS_SELECTED_TEMPLATES) ?: arrayOf()
        val excludeMode = intent.getBooleanExtra(SELECT_SHIFTS_EXCLUDE_MODE, false)
        val filterResultForJobs = intent.getBooleanExtra(SELECT_SHIFTS_FILTER_RESULT_FOR_JOB, false)
        setContent {
            // Job ids are rewrapped from the plain strings the contract stored.
            SelectShiftsScreen(
                preselectedJobs.map { CalendarId(it) },
                preselectedTemplates.toList(),
                excludeMode,
                filterResultForJobs
            )
        }
    }
}
