/*
 * Opens IconTextKeyboardActivity through its activity-result Contract with a colour and a starting
 * text, then types into its field. The icon is read live through iconResult, and again through
 * contract.parseResult after the Done action finishes the activity.
 */
package app.zentalin.common.ui.keyboard

import android.view.inputmethod.EditorInfo
import app.zentalin.event.ui.calendarApp
import app.zentalin.host.Screens
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The shift icon keyboard as the template editor opens it (IconTextKeyboardActivity.Contract). */
@RunWith(RobolectricTestRunner::class)
class IconTextKeyboardActivityTest {

    @Test
    fun typedTextBecomesAnIconOfThreeCapitalsOrOneEmojiAndIsReturned() {
        val app = calendarApp().context
        val contract = IconTextKeyboardActivity.Contract()
        val activity = Robolectric.buildActivity(IconTextKeyboardActivity::class.java,
            contract.createIntent(app, IconTextKeyboardActivity.Params("d81b60", "AB"))).setup().get()
        val field = activity.editTextView

        field.setText("night")
        // Typed text is cut to three characters in the field and shown upper-cased as the icon:
        // "night" becomes "nig" in the field and "NIG" as the icon.
        assertEquals("nig" to "NIG", field.text.toString() to activity.iconResult())
        // An emoji replaces the letters rather than joining them.
        field.text.append("\uD83C\uDF19")
        assertEquals("\uD83C\uDF19", activity.iconResult())
        field.setText("e1")

        // The Done editor action finishes the activity; the result is read from its shadow once
        // isFinishing is true.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        Screens.waitUntil { activity.isFinishing }
        assertEquals("E1", contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent))
    }
}
