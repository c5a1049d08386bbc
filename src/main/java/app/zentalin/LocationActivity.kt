package app.zentalin

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.AsyncTask
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.EdgeToEdge
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.util.Log
import app.zentalin.util.ViewUtil
import app.zentalin.view.ImageViewButton

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.LocationBias
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient

import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Hosts the place picker: the typed text, a search button that fetches Places autocomplete
 * predictions biased toward the device's last known position, and a list whose chosen row is
 * turned into result extras (add1, add2, viewport, lat, lon).
 */
class LocationActivity : BaseTextKeyboardActivity() {

    /**
     * Not read or written anywhere in this class.
     */
    private var lastSearchKeyword: String = ""
    /**
     * Set to true when a LoadAutoSuggest task starts; nothing in this class resets it.
     */
    var autoSuggestRunning = false
    /**
     * When true, LoadAutoSuggest skips the Places request and yields an empty list.
     */
    var autoSuggestRerun = false
    /**
     * Set when the text changes to something non-empty and cleared when predictions arrive, so the
     * list shows either the search button or results, never both.
     */
    var showSearchButton = false

    lateinit var placesClient: PlacesClient
    var locationCallback: LocationCallback? = null
        private set
    var fusedLocationClient: FusedLocationProviderClient? = null
        private set
    /**
     * Zero-size rectangle at the latest device fix, used as the autocomplete location bias; stays
     * null until a fix arrives.
     */
    var location: LocationBias? = null

    lateinit var editTextView: EditText
    lateinit var clearButton: ImageViewButton
    lateinit var recyclerView: RecyclerView
    lateinit var progressView: ProgressBar

    /**
     * Predictions shown below the typed-text row; emptied on each non-empty edit so stale results
     * disappear until the next search.
     */
    var data: List<AutocompletePrediction> = emptyList()
    /**
     * Hands the results list to the base class's drag handling, so scrolling the list is kept
     * apart from dragging the keyboard view.
     */
    override fun skipDragViews(): ArrayList<View> {
        val list = ArrayList<View>()
        list.add(recyclerView)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the window is laid out edge to edge from the start;
        // setupContainerInsets at the end applies the matching insets.
        EdgeToEdge.enable(this)
        super.onCreate(savedInstanceState)
        val activity = this
        setContentView(R.layout.location_keyboard_activity)

        progressView = findViewById(R.id.location_progress)
        val progressDrawable = progressView.indeterminateDrawable
        // Tints the spinner with the theme's secondary text colour; SRC_IN keeps the drawable's
        // shape and replaces only its colour.
        progressDrawable.setColorFilter(ViewUtil.getStyledColor(R.attr.textColorSecondary, activity), PorterDuff.Mode.SRC_IN)


        recyclerView = findViewById(R.id.location_keyboard_list)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        val adapter = LocationAdapter()
        recyclerView.adapter = adapter


        // The Places SDK must be initialised before Places.createClient below and before any
        // request is made.
        Places.initialize(applicationContext, "YOUR_PLACES_API_KEY")

        // Without coarse location permission the request is made here, and
        // onRequestPermissionsResult starts loading the location once it is granted.
        if (hasLocationPermission()) {
            loadCurrentLocation()
        } else {
            requestLocationPermission()
        }

        placesClient = Places.createClient(this)
        setupDragView()

        clearButton = findViewById(R.id.title_keyboard_clear)
        clearButton.setOnClickListener {
            activity.updateEditText("")
        }

        editTextView = findViewById(R.id.location_keyboard_edit_text)
        // The launching intent must carry a "text" extra; a missing one makes the !! below throw.
        val defValue = intent.getStringExtra("text")
        // Runs before the TextWatcher is attached, so the initial text does not set
        // showSearchButton; the list then shows only the typed-text row, and the clear button is
        // refreshed by hand.
        updateEditText(defValue!!)
        updateClearButton()

        editTextView.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            // Pressing Done returns the typed text as is, with no place lookup.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                activity.finishWithLocation(null, activity.editTextView.text.toString())
                handled = true
            }
            handled
        }
        editTextView.requestFocus()

        editTextView.addTextChangedListener(object : TextWatcher {
            // Any edit to non-empty text drops old predictions and brings back the search button;
            // with empty text getItemCount returns 0, so the list is blank.
            override fun afterTextChanged(s: Editable?) {
                updateClearButton()
                if (editTextView.text.length > 0) {
                    showSearchButton = true
                    data = ArrayList()
                }
                val adapter = recyclerView.adapter
                adapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        setupContainerInsets()
    }

    /**
     * Hides the clear button while the field is empty, keeping its layout space (INVISIBLE, not
     * GONE).
     */
    fun updateClearButton() {
        if (editTextView != null && clearButton != null) {
            if (editTextView.text.length == 0) {
                clearButton.visibility = View.INVISIBLE
            } else {
                clearButton.visibility = View.VISIBLE
            }
        }
    }

    fun updateEditText(text: String) {
        editTextView.setText(text, TextView.BufferType.NORMAL)
        // Puts the cursor after the last character.
        editTextView.setSelection(text.length)
    }

    override fun onDestroy() {
        // Stops location updates if they were requested, so the callback no longer runs after the
        // activity is gone.
        locationCallback?.let { fusedLocationClient?.removeLocationUpdates(it) }
        super.onDestroy()
    }

    fun loadCurrentLocation() {
        // Takes the first delivered fix, stops further updates and stores it as a zero-area bias
        // rectangle whose two corners are the same point.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                if (result.locations.size > 0) {
                    fusedLocationClient!!.removeLocationUpdates(locationCallback!!)
                    val center = LatLng(result.locations[0].latitude, result.locations[0].longitude)
                    location = RectangularBounds.newInstance(center, center)
                }
            }
        }

        val mLocationRequest = LocationRequest()
        // Balanced accuracy with a two-minute interval; since the callback removes itself after
        // one result, this mainly caps how soon that first fix comes.
        mLocationRequest.interval = 120000 // two minute interval
        mLocationRequest.fastestInterval = 120000
        mLocationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY


        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        fusedLocationClient!!.requestLocationUpdates(mLocationRequest, locationCallback!!, Looper.getMainLooper())

        // The cached last location can fill the bias at once; a later update may overwrite it with
        // a fresher point.
        fusedLocationClient!!.getLastLocation().addOnSuccessListener { location ->
            if (location != null) {
                val center = LatLng(location.latitude, location.longitude)
                this.location = RectangularBounds.newInstance(center, center)
            }
        }.addOnFailureListener { error ->
            Log.d("error " + error.toString())
        }
    }

    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns true when permission is already held; otherwise asks for it and returns false, the
     * answer arriving in onRequestPermissionsResult under request code 10002.
     */
    fun requestLocationPermission(): Boolean {
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION), 10002)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, which matches the single permission requested.
        if (requestCode == 10002 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadCurrentLocation()
        }
    }

    /**
     * With a prediction, its place is fetched before closing; with null (Done key or the
     * typed-text row) the raw text is returned with zero viewport and coordinates.
     */
    fun finishWithLocation(result: AutocompletePrediction?, text: String) {
        val activity = this
        if (result != null) {
            val add1 = result.getPrimaryText(null).toString()
            var add2 = result.getSecondaryText(null).toString()
            // Strips the device locale's country name from the secondary text, e.g. with
            // "Germany", "Berlin, Germany" becomes "Berlin" and a bare "Germany" becomes empty.
            val locale = Locale.getDefault().displayCountry
            if (add2 == locale) {
                add2 = ""
            } else {
                add2 = add2.replace(", $locale", "")
            }

            val fields = listOf(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.VIEWPORT)
            val request = FetchPlaceRequest.builder(result.placeId, fields).build()

            // The list is hidden and the spinner shown while the place is fetched; the failure
            // listener restores both so another row can be picked.
            activity.recyclerView.visibility = View.GONE
            activity.progressView.visibility = View.VISIBLE
            val placeResponse = placesClient.fetchPlace(request)
            placeResponse.addOnSuccessListener { response ->
                val place = response.place
                var viewport = 0.0;
                if (place.viewport != null) {
                    val bounds = place.viewport
                    val northLatitude = bounds!!.northeast.latitude
                    val northLongitude = bounds!!.northeast.longitude
                    val southLatitude = bounds!!.southwest.latitude
                    val southLongitude = bounds!!.southwest.longitude
                    // Viewport is the corner-to-corner diagonal of the place's bounds in meters,
                    // or 0.0 when the place has no viewport.
                    viewport = meters(northLatitude, northLongitude, southLatitude, southLongitude)
                }
                // Coordinates stay 0.0 when the place comes back without a LatLng.
                var lat = 0.0;
                var lon = 0.0;
                if (place.latLng != null) {
                    val latLng = place.latLng
                    lat = latLng!!.latitude
                    lon = latLng.longitude
                }

                val intent = Intent()
                intent.putExtra("add1", add1)
                intent.putExtra("add2", add2)
                intent.putExtra("viewport", viewport)
                intent.putExtra("lat", lat)
                intent.putExtra("lon", lon)
                activity.closeWithAnimation(intent)
            }.addOnFailureListener { error ->
                activity.recyclerView.visibility = View.VISIBLE
                activity.progressView.visibility = View.GONE
            }
        } else {
            val add1 = text
            val intent = Intent()
            intent.putExtra("add1", add1)
            intent.putExtra("viewport", 0.0)
            intent.putExtra("lat", 0.0)
            intent.putExtra("lon", 0.0)
            // On this path the result is set on the activity itself before closing, whereas the
            // place path passes the intent to closeWithAnimation.
            activity.setResult(Activity.RESULT_OK, intent)
            activity.closeWithAnimation()
        }
    }

    /**
     * Haversine great-circle distance using the equatorial radius. Example: (0,0) to (1,0) gives
     * dLat of 0.017453 rad, a of 7.615e-5, c of 0.017453, so 6378.137 km times c is about 111.32
     * km, returned as roughly 111319 meters.
     */
    fun meters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val R = 6378.137 // Radius of earth in KM
        val dLat = lat2 * Math.PI / 180.0 - lat1 * Math.PI / 180.0
        val dLon = lon2 * Math.PI / 180.0 - lon1 * Math.PI / 180.0
        val a = sin(dLat / 2.0) * sin(dLat / 2.0) +
                cos(lat1 * Math.PI / 180.0) * cos(lat2 * Math.PI / 180.0) *
                sin(dLon / 2.0) * sin(dLon / 2.0)
        val c = 2.0 * atan2(sqrt(a), sqrt(1.0 - a))
        val d = R * c
        return d * 1000.0 // meters
    }


    inner class LocationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                // View type 1 is the search-button cell; every other position uses a location
                // cell.
                1 -> SearchHolder(inflate(parent, R.layout.location_search_cell, false))
                else -> LocationHolder(inflate(parent, R.layout.location_cell, false))
            }
        }

        /**
         * One typed-text row, plus one search row while showSearchButton is set, plus the
         * predictions. Because an edit empties data, the count is 2 after typing (text row and
         * button) and, say, 4 after three predictions arrive (text row and three results).
         */
        override fun getItemCount(): Int {
            if (editTextView.text.toString().length == 0) {
                return 0
            }
            var size = data.size
            size++
            if (showSearchButton) {
                size++
            }
            return size
        }

        override fun getItemViewType(position: Int): Int {
            // The search button only ever sits at position 1, directly under the typed-text row.
            return if (showSearchButton && position == 1) {
                1
            } else {
                0
            }
        }

        override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
            val activity = this@LocationActivity
            if (h is SearchHolder) {
                // Each tap starts a new background search for the text currently in the field.
                h.button.setOnClickListener {
                    val task = LoadAutoSuggest()
                    task.execute(activity.editTextView.text.toString())
                }
                return
            }

            val holder = h as LocationHolder

            // Row 0 echoes the typed text with a null value, so tapping it returns plain text;
            // later rows map to data[position - 1].
            if (position == 0) {
                holder.value = null
                holder.text.text = activity.editTextView.text.toString()
                holder.text2.text = ""
                ViewUtil.colorImageSecondary(holder.icon, R.drawable.icon_pin, h.itemView.context)
            } else {
                holder.value = activity.data[position-1]
                holder.text.text = holder.value!!.getPrimaryText(null)
                holder.text2.text = holder.value!!.getSecondaryText(null)
                holder.icon.clearColorFilter()
                holder.icon.setImageDrawable(activity.applicationContext.getDrawable(R.drawable.icon_pin_filled))
            }


            // With no secondary line the label drops its bottom padding and the second line
            // collapses; otherwise 18sp of space is left for it.
            if (holder.text2.text.length == 0) {
                holder.text.setPadding(0,0,0,0)
                holder.text2.visibility = View.GONE
            } else {
                holder.text.setPadding(0,0,0,activity.viewUtil().spToPx(18f))
                holder.text2.visibility = View.VISIBLE
            }

            h.itemView.setOnClickListener {
                activity.finishWithLocation(holder.value, holder.text.text.toString())
            }
        }
    }

    inner class LoadAutoSuggest : AsyncTask<String, Void, List<AutocompletePrediction>>() {
        private var query: String? = null

        /**
         * Runs off the main thread and blocks up to 30 seconds waiting for the Places task; any
         * wait error is only logged, and the isSuccessful check below then yields an empty list.
         */
        override fun doInBackground(vararg params: String?): List<AutocompletePrediction> {
            // Kept so onPostExecute can tell whether the field still holds the text this search
            // was made for.
            query = params[0]
            if (autoSuggestRerun || params[0] == null || params[0]!!.isEmpty()) {
                Log.d("skip autocomplete request: " + params[0])
                return ArrayList()
            }
            Log.d("run autocomplete request: " + params[0])
            val autocompleteRequest = FindAutocompletePredictionsRequest
                    .builder()
                    .setLocationBias(location)
                    .setQuery(params[0]!!)
                    .build()
            val autocompleteTask = placesClient.findAutocompletePredictions(autocompleteRequest)
            try {
                Tasks.await(autocompleteTask, 30, TimeUnit.SECONDS)
            } catch (e: ExecutionException) {
                Log.e(e)
            } catch (e: InterruptedException) {
                Log.e(e)
            } catch (e: TimeoutException) {
                Log.e(e)
            }

            if (autocompleteTask.isSuccessful) {
                val findAutocompletePredictionResponse = autocompleteTask.result
                if (findAutocompletePredictionResponse != null) {
                    return findAutocompletePredictionResponse.autocompletePredictions
                }
            }

            return ArrayList()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            autoSuggestRunning = true
        }

        override fun onPostExecute(result: List<AutocompletePrediction>?) {
            super.onPostExecute(result)
            // A result for text that has since changed is dropped, so a slow search cannot replace
            // the list for a newer query.
            if (query != editTextView.text.toString()) {
                return
            }

            // doInBackground never returns null, so the !! holds; replacing data and clearing
            // showSearchButton swaps the button for the results.
            data = result!!
            showSearchButton = false
            val adapter = recyclerView.adapter
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * value is null for the typed-text row and holds the prediction for result rows; the click
     * handler passes it to finishWithLocation.
     */
    class LocationHolder(cell: View) : RecyclerView.ViewHolder(cell) {
        var value: AutocompletePrediction? = null
        val text: TextView = this.itemView.findViewById(R.id.location_cell_label)
        val text2: TextView = this.itemView.findViewById(R.id.location_cell_label_2)
        val icon: ImageView = this.itemView.findViewById(R.id.location_cell_image)
    }

    class SearchHolder(cell: View) : RecyclerView.ViewHolder(cell) {
        val button: Button = this.itemView.findViewById(R.id.location_search_button)
    }
}
