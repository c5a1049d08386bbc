/*
 * Checks the PDF export screens under Robolectric, with PdfHost's writer and reader shadows
 * producing and parsing blank pages of the requested sizes so the page count can be verified. One
 * test writes the current month's PDF and follows Share first to the paywall and then, with Pro
 * on, through the confirmation dialog to a send intent. The other tests open the range and header
 * screens directly through ReportFixtures.launch. They read back the result intent or the stored
 * preferences.
 */
package app.zentalin.pdf

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.utils.Preferences
import app.zentalin.host.Screens
import app.zentalin.host.Screens.waitUntil
import app.zentalin.purchase.paywall.ui.PaywallActivity
import app.zentalin.reports.ui.ReportFixtures
import app.zentalin.reports.ui.ReportFixtures.card
import app.zentalin.reports.ui.ReportFixtures.launch
import java.io.File
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Share and print (Settings → CreatePdfActivity) with its range and header screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp", shadows = [PdfHost.Writer::class, PdfHost.Reader::class])
class CreatePdfActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun noAnimations() {
        Screens.noAnimations()
    }

    @Test
    fun theMonthsPdfIsWrittenAndSharedThroughTheFileProviderOnlyWithPro() {
        // Times are seconds from midnight, so 6 * 3600.0 to 14 * 3600.0 is an eight-hour shift; it
        // is placed on today's date so the report has a shift to print.
        val early = ReportFixtures.template("Early", 6 * 3600.0, 14 * 3600.0)
        ReportFixtures.shift(CalendarDay.fromDate(Date()), early)
        val activity = Robolectric.buildActivity(CreatePdfActivity::class.java, CreatePdfActivity.createIntent(app, null)).setup().get()
        // The PDF is made in the background; the path is read only after pdfMakerResult has been
        // set.
        waitUntil { activity.pdfMakerResult != null }
        val pdf = File(activity.pdfMakerResult!!.pdfPath)
        assertTrue(PdfHost.pages(pdf.readBytes()).isNotEmpty())
        // The page count the activity reports must equal the number of /MediaBox pages
        // PdfHost.pages finds in the written bytes.
        assertEquals(PdfHost.pages(pdf.readBytes()).size, activity.pdfMakerResult!!.pageCount)

        // unpaid: Share shows the paywall
        activity.findViewById<Button>(R.id.footer_button_done).performClick()
        // Taking the paywall intent here empties the queue, so the share intent read later is the
        // next one recorded.
        assertEquals(PaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        Preferences.get(app).proFeaturesActive = true // the billing stand-in made paid, by the test
        activity.findViewById<Button>(R.id.footer_button_done).performClick()
        Screens.tap(card<ConfirmationDialog>(activity), app.getString(R.string.Share))
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("application/pdf", share.type)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The stream must be a content URI of the app's FileProvider authority, not a plain file
        // path.
        assertEquals("content" to "app.zentalin.fileprovider", uri.scheme to uri.authority)
        assertTrue(uri.lastPathSegment!!.endsWith(".pdf"))
        // The shared file is found next to the generated PDF by the URI's last path segment and
        // must hold exactly the same bytes.
        assertTrue(File(pdf.parent, uri.lastPathSegment!!).readBytes().contentEquals(pdf.readBytes()))
    }

    @Test
    fun aCustomRangeIsPickedByDateAndHandedBackOnClose() {
        val activity = launch(PdfRangeActivity::class.java) {
            putExtra("rangeType", PdfRange.custom.value)
            // CalendarDay takes day, month, year, and toDateInt runs year, month and day digits
            // together, as the expected 20260601 below shows; days 1 to 30 count as 30 days, both
            // ends included.
            putExtra("rangeStart", CalendarDay(1, 6, 2026).toDateInt())
            putExtra("rangeEnd", CalendarDay(30, 6, 2026).toDateInt())
        }
        assertTrue(Screens.texts(activity).contains("30 ${app.getString(R.string.Days)}"))
        assertTrue(Screens.tap(activity, app.getString(R.string.End)))
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2026, 5, 10) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.idle()
        assertTrue(Screens.texts(activity).contains("10 ${app.getString(R.string.Days)}"))
        // Back, not a Done button, hands the range back with RESULT_OK.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // Only the end changed: the start is still day 1, the end is now day 10, and the type is
        // still custom.
        assertEquals(listOf(20260601, 20260610, PdfRange.custom.value),
            listOf(result.getIntExtra("rangeStart", 0), result.getIntExtra("rangeEnd", 0), result.getIntExtra("rangeType", -1)))
    }

    @Test
    fun headerLinesAndTheDateAreKeptAsTyped() {
        val activity = launch(PdfHeaderActivity::class.java)
        activity.findViewById<EditText>(R.id.pdf_header_edit_text1).setText("Ward 3")
        activity.findViewById<EditText>(R.id.pdf_header_edit_text4).setText("June")
        activity.findViewById<Switch>(R.id.pdf_header_date_switch).performClick()
        val prefs = Preferences.get(app)
        // Each field is written to Preferences as it is edited, with no save step; the untouched
        // second and third lines come back empty.
        assertEquals(listOf("Ward 3", "", "", "June"), listOf(prefs.pdfHeader1, prefs.pdfHeader2, prefs.pdfHeader3, prefs.pdfHeader4))
        assertEquals(true, prefs.pdfDate)
    }
}
