/*
 * A keyboard-style screen for editing one title string, with an optional horizontal row of
 * suggestions drawn from a bundled JSON asset. Contract builds the launching Intent from Params
 * and turns the returned "result" extra into a nullable String. onCreate wires the views, prefills
 * the editor from the extras and, when suggestions are enabled, decodes the asset into
 * fullSuggestList. Each text change then runs LoadAutoSuggest, which filters that list in the
 * background and installs a fresh AutoSuggestAdapter when it completes. Tapping a suggestion
 * writes its text back into the editor, which triggers another filter pass.
 */
package app.zentalin.common.ui.components

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContract
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.transparentEdgeToEdge
import app.zentalin.common.ui.base.BaseTextKeyboardActivity
import app.zentalin.common.ui.view.ImageViewButton

import java.io.IOException
import java.util.Locale

import kotlinx.serialization.json.Json

class TitleActivity : BaseTextKeyboardActivity() {
    var editTextView: EditText? = null
        private set
    var autoSuggestRecyclerView: RecyclerView? = null
        private set
    private var clearButton: ImageViewButton? = null

    /**
     * Stays empty unless the asset is loaded, so with suggestions off every filter pass yields an
     * empty list.
     */
    var fullSuggestList: ArrayList<ShiftName> = ArrayList()
        private set

    private var showAutoSuggest: Boolean = true
    private var templateNames = mutableListOf<ShiftName>()

    override fun onCreate(savedInstanceState: Bundle?) {
        transparentEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.title_keyboard_activity)
        setupDragView()

        clearButton = findViewById(R.id.title_keyboard_clear)
        // Clearing goes through updateEditText, so the TextWatcher below also hides this button
        // and refreshes the suggestions.
        clearButton!!.setOnClickListener { updateEditText("") }

        // text edit view
        editTextView = findViewById(R.id.title_keyboard_edit_text)
        intent.getStringExtra("hint")?.let {
            editTextView!!.hint = it
        }
        intent.getStringExtra("headerTitle")?.let {
            val textView = findViewById<TextView>(R.id.title_keyboard_header_text)
            textView.text = it
        }
        // The "title" extra is required and the !! throws without it; Contract always supplies it.
        // The localized Untitled placeholder is shown as an empty field rather than as editable
        // text.
        intent.getStringExtra("title")!!.let {
            if (it == resources.getString(R.string.Untitled)) {
                editTextView!!.setText("", TextView.BufferType.NORMAL)
            } else {
                // This runs before the TextWatcher is attached, so no suggestion task starts here;
                // the first pass is started explicitly once the asset has loaded.
                updateEditText(it)
            }
        }
        // Called after the prefill so the button matches the starting text.
        updateClearButton()
        editTextView!!.imeOptions = EditorInfo.IME_ACTION_DONE
        // Only the Done action finishes with the current text; returning false for any other
        // action leaves it to default handling.
        editTextView!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                closeWithAnimation(editTextView!!.text.toString())
                true
            } else {
                false
            }
        }
        editTextView!!.requestFocus()
        editTextView!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // unused
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateClearButton()
                // Each edit starts a new task, and whichever task finishes last sets the adapter
                // shown.
                LoadAutoSuggest().execute(editTextView!!.text.toString())
            }
        })

        // close
        val closeButton = findViewById<TextView>(R.id.title_keyboard_close_button)
        closeButton.setOnClickListener {
            closeWithAnimation(editTextView!!.text.toString())
        }

        // autoSuggest
        autoSuggestRecyclerView = findViewById(R.id.title_keyboard_auto_suggest)

        if (intent.getBooleanExtra("showAutoSuggest", false)) {
            val lang = getLanguageTagForAutoSuggest()

            // If no asset exists for the locale tag, the IOException falls back to
            // shift_names_trans.json; use closes whichever stream was opened.
            try {
                application.assets.open("shift_names_$lang.json")
            } catch (e: IOException) {
                application.assets.open("shift_names_trans.json")
            }.use {
                val data = it.bufferedReader().readText()

                fullSuggestList = Json.decodeFromString<ArrayList<ShiftName>>(data)

                // First filter pass for the prefilled text. Its adapter is attached in
                // onPostExecute, so the layout manager set just below is in place by then.
                LoadAutoSuggest().execute(editTextView!!.text.toString())
                autoSuggestRecyclerView!!.layoutManager =
                    LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
            }
        } else {
            autoSuggestRecyclerView!!.visibility = View.GONE

            // remove bottom margin from title card
            val titleCard = findViewById<View>(R.id.title_card)
            // The cast requires title_card's parent to be a FrameLayout.
            val titleLayoutParams = titleCard.layoutParams as FrameLayout.LayoutParams
            titleLayoutParams.bottomMargin = 0
            titleCard.layoutParams = titleLayoutParams
        }

        setupContainerInsets()
    }

    fun updateClearButton() {
        if (editTextView != null && clearButton != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // while typing.
            if (editTextView!!.text.isEmpty()) {
                clearButton!!.visibility = View.INVISIBLE
            } else {
                clearButton!!.visibility = View.VISIBLE
            }
        }
    }

    fun updateEditText(text: String) {
        editTextView!!.setText(text, TextView.BufferType.NORMAL)
        editTextView!!.setSelection(text.length)
    }

    open class SuggestHolder(view: View) : RecyclerView.ViewHolder(view) {
        val value: TextView = view.findViewById(R.id.auto_suggest_cell_text)
    }

    inner class AutoSuggestAdapter(private val list: ArrayList<ShiftName>) :
        RecyclerView.Adapter<SuggestHolder>() {

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestHolder {
            val view = parent.inflate(R.layout.auto_suggest_cell, false)

            return SuggestHolder(view)
        }

        override fun onBindViewHolder(holder: SuggestHolder, position: Int) {
            holder.value.text = list[position].title
            holder.value.setOnClickListener {
                // Reads the cell's own text, which onBindViewHolder set to the item's title.
                updateEditText((it as TextView).text.toString())
            }
        }
    }

    inner class LoadAutoSuggest : AsyncTask<String, Void, ArrayList<ShiftName>>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * The prefix match ignores case, but exact matches are dropped. For example, input "ear"
         * keeps "Early" but drops "EAR". Empty input keeps every non-empty title.
         */
        override fun doInBackground(vararg params: String): ArrayList<ShiftName> {
            val newList: ArrayList<ShiftName> = ArrayList()

            fullSuggestList.forEach { name ->
                if (name.title.startsWith(params[0], true) && name.title.lowercase() != params[0].lowercase()) {
                    newList.add(name)
                }
            }
            return newList
        }

        override fun onPostExecute(result: ArrayList<ShiftName>) {
            super.onPostExecute(result)
            autoSuggestRecyclerView!!.adapter = AutoSuggestAdapter(result)
        }
    }

    /**
     * Matches substrings of Locale.toString(), such as "pt_BR" or "zh_TW_#Hant". Later checks
     * overwrite earlier ones, so the last matching code wins. A "zh" locale with neither "Hant"
     * nor "Hans" keeps whatever value the earlier checks left, for example "en" for "zh_CN".
     */
    private fun getLanguageTagForAutoSuggest(): String {
        val language = Locale.getDefault().toString()

        var lang = "en"
        if (language.contains("de")) lang = "de"
        if (language.contains("es")) lang = "es"
        if (language.contains("fr")) lang = "fr"
        if (language.contains("ru")) lang = "ru"
        if (language.contains("it")) lang = "it"
        if (language.contains("nl")) lang = "nl"
        if (language.contains("ja")) lang = "ja"
        if (language.contains("ko")) lang = "ko"
        if (language.contains("pt")) lang = "pt"
        if (language.contains("tr")) lang = "tr"
        if (language.contains("zh")) {
            if (language.contains("Hant")) {
                lang = "zh-Hant"
            } else if (language.contains("Hans")) {
                lang = "zh-Hans"
            }
        }

        return lang
    }

    /**
     * A null headerTitle or hint arrives as a missing extra, so onCreate leaves the layout's
     * default header text and hint unchanged.
     */
    data class Params(val title: String, val headerTitle: String?, val hint: String?, val showAutoSuggest: Boolean)

    class Contract: ActivityResultContract<Params, String?>() {
        override fun createIntent(context: Context, input: Params): Intent {
            val intent = Intent(context, TitleActivity::class.java)
            intent.putExtra("title", input.title)
            intent.putExtra("headerTitle", input.headerTitle)
            intent.putExtra("showAutoSuggest", input.showAutoSuggest)
            intent.putExtra("hint", input.hint)
            return intent
        }

        /**
         * Returns the "result" extra only for RESULT_OK with non-blank text. A cancel, a missing
         * extra, or empty or whitespace-only text all yield null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): String? {
            if (resultCode == Activity.RESULT_OK) {
                val result = intent?.getStringExtra("result")
                if (result.isNullOrBlank()) {
                    return null
                }

                return result
            }
            return null
        }
    }
}
