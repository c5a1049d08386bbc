/*
 * Runs a screen for editing one title string: the text comes from the required "title" extra, is
 * edited in an EditText, and is passed to closeWithAnimation when the keyboard's Done action or
 * the close button is used. When the "showAutoSuggest" extra is true, shift names are decoded from
 * a bundled JSON asset into fullSuggestList. Every text change then starts a LoadAutoSuggest task,
 * which filters that list on a background thread and shows the matches in a horizontal
 * RecyclerView. Tapping a suggestion writes it back through updateEditText, which fires the text
 * watcher again and refilters.
 */
package app.zentalin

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
import androidx.activity.enableEdgeToEdge
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.view.ImageViewButton
import kotlinx.serialization.json.Json
import java.util.Locale

class TitleActivity : BaseTextKeyboardActivity() {
    var editTextView: EditText? = null
        private set
    private var clearButton: ImageViewButton? = null
    var autoSuggestRecyclerView: RecyclerView? = null
        private set
    private var showAutoSuggest = true
    /**
     * Holds every candidate suggestion and is read by LoadAutoSuggest off the main thread. It
     * stays empty unless "showAutoSuggest" is true, so each suggestion run then yields an empty
     * list.
     */
    var fullSuggestList = ArrayList<ShiftName>()
        private set
    private var templateNames: MutableList<*> = ArrayList<Any?>()
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.title_keyboard_activity)
        setupDragView()
        clearButton = findViewById(R.id.title_keyboard_clear)
        // Clearing goes through updateEditText, so the text watcher fires, hides this button and
        // refilters the suggestions.
        clearButton!!.setOnClickListener { updateEditText("") }
        editTextView = findViewById(R.id.title_keyboard_edit_text)
        val hint = intent.getStringExtra("hint")
        if (hint != null) editTextView!!.hint = hint
        val headerTitle = intent.getStringExtra("headerTitle")
        if (headerTitle != null) (findViewById<View>(R.id.title_keyboard_header_text) as TextView).text =
            headerTitle
        // The "title" extra is required: if it is missing, !! throws NullPointerException and the
        // screen fails to open.
        val title = intent.getStringExtra("title")!!
        // The initial text is set before the TextWatcher is attached below, so it triggers neither
        // the watcher nor a suggestion run; that is why updateClearButton is called by hand next.
        updateEditText(title)
        updateClearButton()
        editTextView!!.imeOptions = EditorInfo.IME_ACTION_DONE
        editTextView!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                closeWithAnimation(editTextView!!.text.toString())
                true
            } else {
                false
            }
        }
        editTextView!!.requestFocus()
        // Each edit refreshes the clear button and starts a new LoadAutoSuggest with the full
        // current text.
        editTextView!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateClearButton()
                val task = LoadAutoSuggest()
                task.execute(editTextView!!.text.toString())
            }
        })
        val closeButton = findViewById<TextView>(R.id.title_keyboard_close_button)
        closeButton.setOnClickListener {
            closeWithAnimation(
                editTextView!!.text.toString()
            )
        }
        autoSuggestRecyclerView = findViewById(R.id.title_keyboard_auto_suggest)
        // Defaults to false when the extra is absent, which hides the suggestion row.
        if (intent.getBooleanExtra("showAutoSuggest", false)) {
            val inputStream =
                application.assets.open("shift_names_" + "en" + ".json")
            val json = inputStream.bufferedReader().use { it.readText() }
            fullSuggestList = Json.decodeFromString<ArrayList<ShiftName>>(json)
            // The watcher never runs for the initial title, so the first filter pass is started
            // here.
            val task = LoadAutoSuggest()
            task.execute(editTextView!!.text.toString())
            autoSuggestRecyclerView!!.layoutManager =
                LinearLayoutManager(applicationContext, RecyclerView.HORIZONTAL, false)
        } else {
            autoSuggestRecyclerView!!.visibility = View.GONE
            run {
                val effectiveView = findViewById<View>(R.id.title_card)
                // The cast requires title_card's layout params to be FrameLayout.LayoutParams; any
                // other type throws ClassCastException.
                val layoutParams = effectiveView.layoutParams as FrameLayout.LayoutParams
                layoutParams.bottomMargin = 0
                effectiveView.layoutParams = layoutParams
            }
        }

        setupContainerInsets()
    }

    fun updateClearButton() {
        // Returns without effect if called before both views have been looked up in onCreate.
        if (editTextView == null || clearButton == null) return
        if (editTextView!!.text.isEmpty()) {
            clearButton!!.visibility = View.INVISIBLE
        } else {
            clearButton!!.visibility = View.VISIBLE
        }
    }

    fun updateEditText(text: String) {
        editTextView!!.setText(text, TextView.BufferType.NORMAL)
        // Places the cursor after the last character, e.g. at index 5 for "Night".
        editTextView!!.setSelection(text.length)
    }

    open class SuggestHolder(view: View) : RecyclerView.ViewHolder(view) {
        var value: TextView? = null
            private set

        init {
            value = view.findViewById(R.id.auto_suggest_cell_text)
        }
    }

    inner class AutoSuggestAdapter(private val list: ArrayList<ShiftName>) :
        RecyclerView.Adapter<SuggestHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestHolder {
            val view = inflate(parent, R.layout.auto_suggest_cell, false)
            return SuggestHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: SuggestHolder, position: Int) {
            val key = list[position].title
            holder.value!!.text = key
            // A tap copies the cell's shown title into the field. The watcher run that follows
            // then drops that title, because it now equals the text.
            holder.value!!.setOnClickListener { v -> updateEditText((v as TextView).text.toString()) }
        }
    }

    inner class LoadAutoSuggest : AsyncTask<String?, Void?, ArrayList<ShiftName>>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: ArrayList<ShiftName>) {
            super.onPostExecute(result)
            // Runs on the main thread, and each finished run installs a new adapter that replaces
            // the previous suggestions.
            autoSuggestRecyclerView!!.adapter = AutoSuggestAdapter(result)
        }

        override fun doInBackground(vararg params: String?): ArrayList<ShiftName> {
            val list = ArrayList<ShiftName>()
            for (item in fullSuggestList) {
                // Keeps titles that start with the typed text, ignoring case, but differ from it
                // in lowercase. Typing "nig" keeps "Night" and "Night shift", while typing "night"
                // keeps only "Night shift". An empty field keeps every non-empty title.
                if (item.title.startsWith(params[0]!!, ignoreCase = true)) {
                    if (item.title.lowercase(Locale.getDefault()) != params[0]!!.lowercase(Locale.getDefault())) {
                        list.add(item)
                    }
                }
            }
            return list
        }
    }
}
