/*
 * Shows a search screen where the user types a place, can ask Google Places for autocomplete
 * predictions, and returns the chosen place to the caller as intent extras. Contract builds the
 * launch intent with the starting text and turns the returned extras back into a Result. The typed
 * text and the shared fields data and showSearchButton drive LocationAdapter. Editing clears the
 * predictions and shows a search button, tapping the button runs LoadAutoSuggest, and its results
 * replace the button. When location permission is held, the device position biases the
 * predictions, and picking a prediction fetches its coordinates before closing, while the typed
 * row or Done returns the text alone.
 */
package app.zentalin.common.ui.dialog

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.AsyncTask
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.base.BaseTextKeyboardActivity
import app.zentalin.common.ui.view.ImageViewButton
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.ViewUtil
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.locationText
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

class LocationActivity : BaseTextKeyboardActivity() {

    /**
     * Returns a fresh one-element list holding recyclerView, which is only assigned in onCreate,
     * so calling this earlier throws for the uninitialized lateinit.
     */
    override fun skipDragViews(): ArrayList<View> {
        val skip = ArrayList<View>()
        skip.add(recyclerView)
        return skip
    }

    lateinit var placesClient: PlacesClient
    lateinit var editTextView: EditText
    lateinit var progressView: ProgressBar
    lateinit var recyclerView: RecyclerView
    lateinit var clearButton: ImageViewButton

    private var lastSearchKeyword = ""

    var autoSuggestRunning = false
    /**
     * doInBackground skips the request whenever this is true.
     */
    var autoSuggestRerun = false
    var fusedLocationClient: FusedLocationProviderClient? = null
    var locationCallback: LocationCallback? = null

    /**
     * Bias for autocomplete requests, a zero-size rectangle at the device's position.
     * loadCurrentLocation sets it once an update or last-known location arrives, and it stays null
     * until then.
     */
    var location: LocationBias? = null

    /**
     * When true, row 1 is the search button and data is empty, because each non-empty edit sets
     * this flag and clears data together.
     */
    var showSearchButton = false
    /**
     * Predictions shown at adapter positions 1..n. Only LoadAutoSuggest.onPostExecute replaces
     * them, and each non-empty edit clears them.
     */
    var data: List<AutocompletePrediction> = emptyList()

    /**
     * With a prediction, fetches the place's location and viewport and closes with add1, add2,
     * viewport, lat and lon. With null, it returns text as add1 alone, with 0.0 numbers and no
     * add2. Contract.parseResult reads these keys, so an empty text here comes back as
     * Result.Changed(null).
     */
    fun finishWithLocation(result: AutocompletePrediction?, text: String) {
        val add1: String
        val add2: String?
        var viewPort = 0.0
        var lat = 0.0
        var lon = 0.0
        if (result != null) {
            add1 = result.getPrimaryText(null).toString()
            val country = result.getSecondaryText(null).toString()
            // Secondary text equal to the device's country name gives an empty add2; otherwise the
            // trailing country is cut. For example, with default country Germany, "Bavaria,
            // Germany" becomes "Bavaria" while "Paris, France" is kept whole.
            if (country == Locale.getDefault().displayCountry) {
                add2 = ""
            } else {
                add2 = country.replace(", " + Locale.getDefault().displayCountry, "")
            }

            // Only the id, location and viewport fields are requested, which are all the success
            // listener reads.
            val request: FetchPlaceRequest = FetchPlaceRequest.builder(
                result.placeId,
                listOf(Place.Field.ID, Place.Field.LOCATION, Place.Field.VIEWPORT)
            ).build()

            // The list is hidden and the spinner shown while the fetch runs, so no other row can
            // be tapped meanwhile; the failure listener undoes this.
            recyclerView.visibility = View.GONE
            progressView.visibility = View.VISIBLE

            val task = placesClient.fetchPlace(request)
            task.addOnSuccessListener {
                val place = it.place
                val viewport = place.viewport
                // The viewport becomes the diagonal of the place's bounds in meters, from the
                // northeast to the southwest corner; a missing viewport leaves 0.0.
                if (viewport != null) {
                    viewPort = meters(
                        viewport.northeast.latitude, viewport.northeast.longitude,
                        viewport.southwest.latitude, viewport.southwest.longitude
                    )
                } else {
                    viewPort = 0.0
                }

                val location = place.location
                // A place without a location returns 0.0, 0.0 instead of failing.
                if (location != null) {
                    lat = location.latitude
                    lon = location.longitude
                } else {
                    lat = 0.0
                    lon = 0.0
                }

                val resultIntent = Intent()
                resultIntent.putExtra("add1", add1)
                resultIntent.putExtra("add2", add2)
                resultIntent.putExtra("viewport", viewPort)
                resultIntent.putExtra("lat", lat)
                resultIntent.putExtra("lon", lon)
                closeWithAnimation(resultIntent)
            }.addOnFailureListener { exception ->
                recyclerView.visibility = View.VISIBLE
                progressView.visibility = View.GONE
            }
        } else {
            // The typed-text path needs no network call and closes at once.
            val resultIntent = Intent()
            add1 = text
            add2 = null
            resultIntent.putExtra("add1", add1)
            resultIntent.putExtra("viewport", viewPort)
            resultIntent.putExtra("lat", lat)
            resultIntent.putExtra("lon", lon)
            setResult(RESULT_OK, resultIntent)
            closeWithAnimation()
        }
    }

    /**
     * Only coarse location is checked, the same single permission requestLocationPermission asks
     * for.
     */
    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Sets location from two sources: updates every two minutes at balanced accuracy, and the last
     * known location. The update callback unregisters itself after its first non-empty result.
     * Whichever source answers later overwrites the bias. Callers check permission first, as
     * onCreate and onRequestPermissionsResult do.
     */
    fun loadCurrentLocation() {
        this.locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val locations = locationResult.locations
                if (locations.size > 0) {
                    fusedLocationClient!!.removeLocationUpdates(this@LocationActivity.locationCallback!!)
                    val coords =
                        LatLng(locations[0].latitude, locations[0].longitude)
                    // Both corners are the same point, so the bounds have zero area and bias
                    // toward that single fix.
                    this@LocationActivity.location = RectangularBounds.newInstance(coords, coords)
                }
            }
        }

        val locationRequest = LocationRequest()
        locationRequest.setInterval(2 * 60 * 1000L)
        locationRequest.setFastestInterval(2 * 60 * 1000L)
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)

        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        fusedLocationClient!!.requestLocationUpdates(
            locationRequest,
            this.locationCallback!!, Looper.getMainLooper()
        )

        // A null last location leaves the bias to the update callback.
        val task = fusedLocationClient!!.getLastLocation()
        task.addOnSuccessListener { location ->
            if (location != null) {
                val coords = LatLng(location.latitude, location.longitude)
                this.location = RectangularBounds.newInstance(coords, coords)
            }
        }.addOnFailureListener { exception ->
            Log.d("error ${exception}")
        }
    }

    /**
     * Haversine distance with an earth radius of 6378.137 km, converted to meters. For two points
     * one degree of latitude apart on one meridian, dLat is 0.017453 rad, a is about 7.615e-5, c
     * is about 0.017453, and the result is about 111319 m.
     */
    fun meters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val R = 6378.137 // Radius of earth in KM
        val dLat = lat2 * Math.PI / 180 - lat1 * Math.PI / 180
        val dLon = lon2 * Math.PI / 180 - lon1 * Math.PI / 180
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(lat1 * Math.PI / 180) * cos(lat2 * Math.PI / 180) *
                sin(dLon / 2) * sin(dLon / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        val d = R * c
        return d * 1000 // meters
    }

    /**
     * The update callback only unregisters itself on its first result, so it is removed here in
     * case none arrived before the activity closed.
     */
    override fun onDestroy() {
        val callback = locationCallback
        if (callback != null) {
            fusedLocationClient?.removeLocationUpdates(callback)
        }
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.location_keyboard_activity)

        progressView = findViewById(R.id.location_progress)
        // Tints the spinner with the theme's secondary text color.
        progressView.indeterminateDrawable.setColorFilter(
            ViewUtil.getStyledColor(R.attr.textColorSecondary, this),
            PorterDuff.Mode.SRC_IN
        )

        recyclerView = findViewById(R.id.location_keyboard_list)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        val adapter = LocationAdapter()
        recyclerView.setAdapter(adapter)

        // Places must be initialized before Places.createClient below (Places 6 has only this initializer).
        Places.initializeWithNewPlacesApiEnabled(applicationContext, "YOUR_PLACES_API_KEY");

        // Without permission, the answer arrives in onRequestPermissionsResult under code 10002,
        // which then starts loadCurrentLocation; until then location stays null.
        if (this.hasLocationPermission()) {
            this.loadCurrentLocation()
        } else {
            this.requestLocationPermission()
        }
        placesClient = Places.createClient(this)

        setupDragView()

        clearButton = findViewById(R.id.title_keyboard_clear)
        clearButton.setOnClickListener {

            // Clearing the text makes getItemCount return 0, so the list empties without touching
            // data.
            updateEditText("")
        }

        editTextView = findViewById(R.id.location_keyboard_edit_text)

        // Contract.createIntent always puts "text", using an empty string when there is no
        // location, so the assertion holds for launches made through it.
        val text = intent.getStringExtra("text")!!
        // This runs before the TextWatcher is attached, so the starting text does not turn on
        // showSearchButton. The list first shows only the typed-text row.
        updateEditText(text)
        updateClearButton()

        editTextView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                // Done returns the typed text as a free-form location without coordinates, so an
                // empty field clears the location.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val text = editTextView.text.toString()
                    finishWithLocation(null, text)
                    return true
                }
                return false
            }

        })

        editTextView.requestFocus()
        editTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                updateClearButton()

                // Each non-empty edit drops the old predictions and shows the search button, so
                // suggestions are fetched only when the user taps it. An empty field leaves data
                // as is, but getItemCount then hides every row.
                if (editTextView.text.length > 0) {
                    showSearchButton = true
                    data = ArrayList<AutocompletePrediction>()
                }
                val adapter = recyclerView.adapter
                adapter?.notifyDataSetChanged()
            }

        })

        setupContainerInsets()
    }

    fun updateClearButton() {
        if (editTextView.text.length == 0) {
            clearButton.visibility = View.INVISIBLE
        } else {
            clearButton.visibility = View.VISIBLE
        }
    }

    /**
     * Moves the cursor to the end so typing continues after the set text.
     */
    fun updateEditText(text: String) {
        editTextView.setText(text, TextView.BufferType.NORMAL)
        editTextView.setSelection(text.length)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            10002 -> {
                if (grantResults.isEmpty()) {
                    // If user interaction was interrupted, the permission request is cancelled and you
                    // receive empty arrays.
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    loadCurrentLocation()
                }
            }
        }
    }

    /**
     * Returns true when permission is already held. False means a request was started, and its
     * outcome comes later through onRequestPermissionsResult.
     */
    fun requestLocationPermission(): Boolean {
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                10002
            )
            return false
        }
        return true
    }

    /**
     * Input for Contract; only the location's text is sent to the activity.
     */
    data class Params(val location: Location?)

    /**
     * Changed(null) means the user confirmed an empty text. Cancel covers a non-OK result or any
     * result without add1.
     */
    sealed interface Result {
        data class Changed(val location: Location?) : Result
        data object Cancel : Result
    }

    class Contract :
        ActivityResultContract<Params, Result>() {

        override fun createIntent(context: Context, input: Params): Intent {
            val intent = Intent(context, LocationActivity::class.java)
            intent.putExtra("text", input.location?.locationText() ?: "")
            return intent
        }

        /**
         * Reads the extras written by finishWithLocation: a missing add1 gives Cancel and an empty
         * add1 gives Changed(null). Otherwise it builds a Location from add1, add2 and the
         * numbers, with 0.0 for any missing number and lon passed before lat.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Result {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                val add1 = intent.getStringExtra("add1")
                if (add1 == null) {
                    return Result.Cancel
                } else {
                    if (add1.isEmpty()) {
                        return Result.Changed(null)
                    }
                }
                val add2 = intent.getStringExtra("add2")
                val viewport = intent.getDoubleExtra("viewport", 0.0)
                val lat = intent.getDoubleExtra("lat", 0.0)
                val lon = intent.getDoubleExtra("lon", 0.0)
                val location = Location(add1, add2, lon, lat, viewport)
                return Result.Changed(location)
            }

            return Result.Cancel
        }
    }

    /**
     * Runs one autocomplete query off the main thread for the text passed to execute. It blocks up
     * to 30 seconds on the Places task, and any failure or timeout yields an empty list.
     */
    inner class LoadAutoSuggest : AsyncTask<String, Void, List<AutocompletePrediction>>() {
        private var query: String? = null

        override fun onPreExecute() {
            super.onPreExecute()

            autoSuggestRunning = true
        }

        override fun doInBackground(vararg params: String?): List<AutocompletePrediction> {

            var data: List<AutocompletePrediction> = ArrayList<AutocompletePrediction>()
            // The query is kept so onPostExecute can compare it with the current text.
            query = params[0]

            // A null or empty query returns an empty list without a network call.
            if (autoSuggestRerun || params[0] == null || params[0]!!.length == 0) {
                Log.d("skip autocomplete request: ${params[0]}")
                return data
            } else {
                Log.d("run autocomplete request: ${params[0]}")
            }

            val request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(this@LocationActivity.location)
                .setQuery(params[0])
                .build()

            val task = placesClient.findAutocompletePredictions(request)

            // Exceptions are only logged, and the checks below then decide. After a timeout, for
            // example, the task is not successful, so data stays empty.
            try {
                Tasks.await(task, 30, TimeUnit.SECONDS)
            } catch (e: ExecutionException) {
                Log.e(e)
            } catch (e: InterruptedException) {
                Log.e(e)
            } catch (e: TimeoutException) {
                Log.e(e)
            }

            val exception = task.exception
            if (task.isSuccessful) {
                val response = task.result
                if (response != null) {
                    data = response.autocompletePredictions
                }
            }

            return data
        }

        /**
         * Runs on the main thread. The new predictions replace data, and hiding the search button
         * makes them occupy positions 1..n. Results for text that has since changed are dropped.
         */
        override fun onPostExecute(result: List<AutocompletePrediction>) {
            super.onPostExecute(result)
            if (query != editTextView.text.toString()) return

            data = result
            showSearchButton = false

            val adapter = recyclerView.adapter
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * value is null for the typed-text row at position 0 and holds the prediction on other rows;
     * the click handler passes it to finishWithLocation.
     */
    open class LocationHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView
        val text2: TextView
        val icon: ImageView
        var value: AutocompletePrediction? = null

        init {
            text = view.findViewById(R.id.location_cell_label)
            text2 = view.findViewById(R.id.location_cell_label_2)
            icon = view.findViewById(R.id.location_cell_image)
        }
    }

    /**
     * Row shown at position 1 while showSearchButton is true.
     */
    open class SearchHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button: Button

        init {
            button = view.findViewById(R.id.location_search_button)
        }
    }

    /**
     * Position 0 is always the typed text. Position 1 is the search button when showSearchButton
     * is true; otherwise predictions fill positions 1..data.size.
     */
    inner class LocationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * For "Paris" with three predictions and no button this returns 4. Right after an edit it
         * returns 2, the text row plus the button, because data was cleared.
         */
        override fun getItemCount(): Int {
            val text = editTextView.text.toString()
            if (text.length == 0) {
                return 0
            } else {
                var count = data.size + 1
                if (showSearchButton) {
                    count++
                }
                return count
            }
        }

        /**
         * View type 1 inflates the search cell; every other position, including 0, uses a location
         * cell.
         */
        override fun getItemViewType(position: Int): Int {
            if (showSearchButton) {
                if (position == 1) {
                    // showSearchButton
                    return 1
                }
            }
            return 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 1) {
                val view = parent.inflate(R.layout.location_search_cell, false)
                return SearchHolder(view)
            }
            val view = parent.inflate(R.layout.location_cell, false)
            return LocationHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            if (holder is SearchHolder) {
                // Each tap starts a new LoadAutoSuggest for the current text; onPostExecute
                // discards a result that arrives after the text changed.
                holder.button.setOnClickListener {

                    LoadAutoSuggest().execute(editTextView.text.toString())
                }
                return
            }

            holder as LocationHolder
            val activity = this@LocationActivity

            // Row 0 echoes the typed text with a tinted outline pin and no prediction.
            if (position == 0) {
                holder.value = null
                holder.text.text = editTextView.text.toString()
                holder.text2.text = ""

                ViewUtil.colorImageSecondary(
                    holder.icon,
                    R.drawable.icon_pin,
                    holder.itemView.context
                )

            } else {
                // position - 1 indexes data because row 0 is the text row. Prediction rows exist
                // only while showSearchButton is false, since data is empty whenever it is true.
                holder.value = data[position - 1]
                holder.text.text = holder.value!!.getPrimaryText(null)
                holder.text2.text = holder.value!!.getSecondaryText(null)

                // Holders are recycled between row 0 and prediction rows, so the tint set for row
                // 0 must be cleared here.
                holder.icon.clearColorFilter()
                holder.icon.setImageDrawable(
                    activity.applicationContext.getDrawable(
                        R.drawable.icon_pin_filled
                    )
                )
            }

            // Without a secondary line the second label is removed and the first loses its
            // padding. Otherwise the first label gets bottom padding from viewUtil().spToPx(18f).
            if (holder.text2.text.length == 0) {
                holder.text.setPadding(0, 0, 0, 0)
                holder.text2.visibility = View.GONE
            } else {
                holder.text.setPadding(0, 0, 0, viewUtil().spToPx(18f))
                holder.text2.visibility = View.VISIBLE
            }

            // Passing value sends row 0 down the free-text path, while a prediction row fetches
            // place details first.
            holder.itemView.setOnClickListener {
                activity.finishWithLocation(holder.value, holder.text.text.toString())
            }

        }
    }
}
