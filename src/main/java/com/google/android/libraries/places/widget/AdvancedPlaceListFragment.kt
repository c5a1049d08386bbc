/*
 * Hosts a themed place list whose display settings (media size, attribution position,
 * selectability, truncation) live in plain fields until a zzyb controller is built in
 * onViewCreated, and in the controller after that. Arguments supply orientation, theme and
 * content. The saved-state bundle carries the settings across recreation. onCreate obtains the
 * view model, onCreateView inflates a layout chosen by orientation and records the theme, and
 * onViewCreated builds the controller, restores state and pushes every setting into it. The
 * place-action listener is added in onStart and removed in onStop and onDestroyView.
 */
package com.google.android.libraries.places.widget

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.libraries.places.R
import com.google.android.libraries.places.internal.zzbut
import com.google.android.libraries.places.internal.zzta
import com.google.android.libraries.places.internal.zzwy
import com.google.android.libraries.places.internal.zzxa
import com.google.android.libraries.places.internal.zzxe
import com.google.android.libraries.places.internal.zzyb
import com.google.android.libraries.places.internal.zzyc
import com.google.android.libraries.places.widget.internal.placedetails.zzcx
import com.google.android.libraries.places.widget.model.AttributionPosition
import com.google.android.libraries.places.widget.model.MediaSize
import com.google.android.libraries.places.widget.model.Orientation
import com.google.android.libraries.places.widget.model.PlaceActionProvider
import com.google.android.libraries.places.widget.model.SearchMediaOptions
import kotlin.properties.Delegates

class AdvancedPlaceListFragment : Fragment() {
    /**
     * Must be assigned before onCreate runs, because onCreate reads it to build the
     * ViewModelProvider.
     */
    lateinit var viewModelFactory: zzxa
    private lateinit var viewModel: zzyc
    private lateinit var controller: zzyb
    private var scrollState: Parcelable? = null
    private var placeActionProvider: PlaceActionProvider? = null
    private var selectable = false
    private var preferTruncation = false
    private val placesLogger = zzcx(this)
    private val placeActionsListener: PlaceActionProvider.OnChangedListener = zzab(this)
    private val controllerListener = zzae(this)
    private var mediaSize: MediaSize = MediaSize.SMALL
    private var attributionPosition: AttributionPosition = AttributionPosition.TOP
    /**
     * Uses Delegates.notNull, so any read before onCreateView assigns it throws
     * IllegalStateException; onViewCreated and readThemeResId both depend on that order.
     */
    private var themeResId: Int by Delegates.notNull()

    enum class Content {
        MEDIA,
        ADDRESS,
        RATING,
        PRICE,
        TYPE,
        ACCESSIBLE_ENTRANCE_ICON,
        OPEN_NOW_STATUS
    }

    /**
     * Each getter returns the controller's value once the controller has been set and the local
     * field before that; the field is never cleared, so after onDestroyView the last controller is
     * still read.
     */
    fun getAttributionPosition(): AttributionPosition? {
        return if (::controller.isInitialized) {
            controller.zzi()
        } else attributionPosition
    }

    fun getMediaSize(): MediaSize? {
        return if (::controller.isInitialized) {
            controller.zze()
        } else mediaSize
    }

    fun getPreferTruncation(): Boolean {
        return if (::controller.isInitialized) {
            controller.zzl()
        } else preferTruncation
    }

    fun getSelectable(): Boolean {
        return if (::controller.isInitialized) {
            controller.zzg()
        } else selectable
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        placesLogger.zza(context, null, zzbut.ADVANCED_PLACE_LIST)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup uses the companion's viewModelKey, built from zzyc's name, while requesting
        // zzwy, so a retained instance is found under that key whichever class is asked for.
        viewModel = ViewModelProvider(this, viewModelFactory)[viewModelKey, zzwy::class.java]
        if (savedInstanceState != null) {
            BundleCompat.getParcelable(
                savedInstanceState,
                "extra_search_media_options",
                SearchMediaOptions::class.java
            )
            // Runs only when restoring, so zzb is not invoked on a fresh creation.
            if (viewModel is zzwy) {
                (viewModel as zzwy).zzb()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val orientation = zzta.zza(requireArguments(), "arg-orientation", Orientation::class.java)
        // Only VERTICAL selects the vertical layout; any other value, including null, falls to the
        // horizontal one.
        val layoutId =
            if (orientation == Orientation.VERTICAL) R.layout.place_search_vertical_fragment else R.layout.place_search_horizontal_fragment
        themeResId = requireArguments().getInt("arg-theme-res-id")
        val themedInflater =
            inflater.cloneInContext(ContextThemeWrapper(getContext(), themeResId))
        return themedInflater.inflate(layoutId, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Repeats the removal done in onStop, so the listener is detached even if the view is
        // destroyed without a matching stop.
        placeActionProvider?.removePlaceActionsChangedListener(placeActionsListener)
        if (::controller.isInitialized) {
            controller.zzF()
            controller.zzG()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(
            "arg-media-size",
            getMediaSize()
        )
        outState.putParcelable(
            "arg-attribution-position",
            getAttributionPosition()
        )
        outState.putBoolean("arg-selectable", getSelectable())
        outState.putBoolean("arg-prefer-truncation", getPreferTruncation())
        // The key is always written, with a null value.
        outState.putParcelable("extra_search_media_options", null)
        if (::controller.isInitialized) {
            outState.putBoolean(
                "arg-show-legal-disclosures",
                controller.zzc()
            )
            // The scroll state is stored only when the controller yields one; onViewCreated checks
            // containsKey, so a missing key leaves scrollState unchanged.
            val scrollState = controller.zzb()?.onSaveInstanceState()
            if (scrollState != null) {
                outState.putParcelable("arg-scroll-state", scrollState)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        placeActionProvider?.addPlaceActionsChangedListener(placeActionsListener)
    }

    override fun onStop() {
        super.onStop()
        placeActionProvider?.removePlaceActionsChangedListener(placeActionsListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        controller =
            zzyb(
                view,
                context,
                themeResId,
                zzta.zza(
                    requireArguments(),
                    "arg-orientation",
                    Orientation::class.java
                ),
                true
            )
        controller.zzr(false)
        controller.zzk(
            zzta.zza(
                requireArguments(),
                "arg-content",
                zzad::class.java
            )
                .zza()
                .map { content ->
                    when (content) {
                        // The when covers all seven Content values, so each maps one-to-one to the
                        // zzxe entry of the same name and a new Content value would fail to
                        // compile until mapped.
                        Content.MEDIA -> zzxe.MEDIA
                        Content.ADDRESS -> zzxe.ADDRESS
                        Content.RATING -> zzxe.RATING
                        Content.PRICE -> zzxe.PRICE
                        Content.TYPE -> zzxe.TYPE
                        Content.ACCESSIBLE_ENTRANCE_ICON -> zzxe.ACCESSIBLE_ENTRANCE_ICON
                        Content.OPEN_NOW_STATUS -> zzxe.OPEN_NOW_STATUS
                    }
                }
        )
        // Restored values overwrite the fields here; on first creation the fields keep their
        // defaults or whatever setSelectable set before the view existed.
        if (savedInstanceState != null) {
            preferTruncation = savedInstanceState.getBoolean("arg-prefer-truncation")
            setSelectable(savedInstanceState.getBoolean("arg-selectable"))
            // A bundle without the key falls back to MediaSize.SMALL.
            mediaSize =
                if (savedInstanceState.containsKey("arg-media-size")) zzta.zza(
                    savedInstanceState,
                    "arg-media-size",
                    MediaSize::class.java
                ) else MediaSize.SMALL
            attributionPosition = zzta.zza(
                savedInstanceState,
                "arg-attribution-position",
                AttributionPosition::class.java
            )
            if (savedInstanceState.containsKey("arg-scroll-state")) {
                scrollState = zzta.zza(savedInstanceState, "arg-scroll-state", Parcelable::class.java)
            }
            // Called only when the flag was saved as true; otherwise zzd is left untouched.
            if (savedInstanceState.getBoolean("arg-show-legal-disclosures")) {
                controller.zzd(true)
            }
        }
        controller.zzm(preferTruncation)
        controller.zzf(mediaSize)
        controller.zzh(selectable)
        controller.zzj(attributionPosition)
        controller.zzp(scrollState)
        val searchListener = zzaf(this)
        controller.zzo(searchListener)
        controller.zzz(viewModel.zzC())
        controller.zzn()?.zzw(false)
        controller.zzv(null, "")
        controller.zzq(controllerListener)
        controller.zzs(viewModel, getViewLifecycleOwner())
        val searchResultLiveData = viewModel.zza()
        if (searchResultLiveData != null) {
            // The observer discards each value, but attaching it to the view lifecycle keeps the
            // LiveData active while the view is started.
            searchResultLiveData.observe(getViewLifecycleOwner()) { _: MediaSearchResult -> }
        }
        if (savedInstanceState == null) {
            // Skipped on recreation, so zzA runs only on a fresh creation of the view.
            controller.zzA()
        }
    }

    /**
     * Stores the value first so it survives until onViewCreated applies it, and forwards it at
     * once when a controller already exists.
     */
    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
        if (::controller.isInitialized) {
            controller.zzh(selectable)
        }
    }

    companion object {
        @JvmField
        val STANDARD_CONTENT: List<Content> =
            listOf(
                Content.MEDIA,
                Content.RATING,
                Content.TYPE,
                Content.PRICE,
                Content.ACCESSIBLE_ENTRANCE_ICON
            )
        @JvmField
        val ALL_CONTENT: List<Content> =
            Content.entries.toList()
        /**
         * Follows the format ViewModelProvider uses for its default keys, so a plain provider.get
         * for zzyc in this fragment's store would share the same instance.
         */
        private val viewModelKey =
            "androidx.lifecycle.ViewModelProvider.DefaultKey:" + zzyc::class.java.canonicalName

        /**
         * Returns null for any fragment passed in.
         */
        @JvmStatic
        fun getListener(fragment: AdvancedPlaceListFragment): PlaceListFragmentListener? = null

        @JvmStatic
        fun getController(fragment: AdvancedPlaceListFragment): zzyb? {
            // The controller only exists between onViewCreated and the end of the fragment.
            return if (fragment::controller.isInitialized) fragment.controller else null
        }

        /**
         * Throws IllegalStateException if called before onCreateView has assigned the theme.
         */
        @JvmStatic
        fun readThemeResId(fragment: AdvancedPlaceListFragment): Int {
            return fragment.themeResId
        }

        /**
         * Returns the stored field, which may be null.
         */
        @JvmStatic
        fun getPlaceActionProvider(fragment: AdvancedPlaceListFragment): PlaceActionProvider? {
            return fragment.placeActionProvider
        }
    }
}
