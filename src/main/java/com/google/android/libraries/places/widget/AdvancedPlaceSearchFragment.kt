/*
 * Shows a place-search predictions list whose layout, theme and visible fields come from the
 * fragment arguments. onCreate fetches the view model through viewModelFactory, onCreateView
 * inflates the layout for the chosen orientation under the argument theme, and onViewCreated
 * builds the zzyb controller, pushes the stored options into it and binds it to the view model.
 * Options live in fields until the controller exists, after which the getters read them from it.
 * onSaveInstanceState writes them out, and onViewCreated restores them.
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
import androidx.recyclerview.widget.LinearLayoutManager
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

class AdvancedPlaceSearchFragment : Fragment() {

  /** Indicate which content to display in search predictions item. */
  enum class Content {
    /**
     * Display media item in predictions.
     */
    MEDIA,

    /**
     * Display address in predictions.
     */
    ADDRESS,

    /**
     * Display rating in predictions.
     */
    RATING,

    /**
     * Display price in predictions.
     */
    PRICE,

    /**
     * Display type in predictions.
     */
    TYPE,

    /**
     * Display accessible entrance icon in predictions.
     */
    ACCESSIBLE_ENTRANCE_ICON,

    /**
     * Display open now status in predictions.
     */
    OPEN_NOW_STATUS
  }

  // The view model.
  private lateinit var viewModel: zzyc

  // State associated with the view of this fragment.
  private lateinit var controller: zzyb

  private var listener: PlaceSearchFragmentListener? = null
  /**
   * Restored from "arg-scroll-state" and passed to the controller through zzp; null on first
   * creation.
   */
  private var scrollState: Parcelable? = null
  /**
   * Read by PlaceSearchViewFactory when binding rows, which hide actions and attribution while it
   * is null.
   */
  private var placeActionProvider: PlaceActionProvider? = null
  /**
   * Fallback values until the controller exists, overwritten from saved state in onViewCreated.
   */
  private var selectable = false
  private var preferTruncation = false
  private val analyticsLogger: zzcx = zzcx(this)

  // Delegate for handling changes to the set of active place actions.
  private val placeActionListener: PlaceActionProvider.OnChangedListener = zzaj(this)

  // The view factory for the controller.
  private val viewFactory = PlaceSearchViewFactory(this)

  /**
   * Set in onCreateView; Delegates.notNull throws IllegalStateException on any earlier read.
   */
  private var themeResId: Int by Delegates.notNull()
  private var attributionPosition = AttributionPosition.TOP
  private var mediaSize = MediaSize.SMALL

  /** The view model factory for this fragment's view model. */
  internal lateinit var viewModelFactory: zzxa

  /** Returns the media size, taken from the controller once the view exists. */
  fun getMediaSize(): MediaSize =
    if (::controller.isInitialized) controller.zze() else mediaSize

  /** Returns the attribution position, taken from the controller once the view exists. */
  fun getAttributionPosition(): AttributionPosition =
    if (::controller.isInitialized) controller.zzi() else attributionPosition

  /** Returns whether truncation is preferred, taken from the controller once the view exists. */
  fun getPreferTruncation(): Boolean =
    if (::controller.isInitialized) controller.zzl() else preferTruncation

  /** Returns whether the list is selectable, taken from the controller once the view exists. */
  fun getSelectable(): Boolean =
    if (::controller.isInitialized) controller.zzg() else selectable

  override fun onAttach(context: Context) {
    super.onAttach(context)
    analyticsLogger.zza(context, null, zzbut.ADVANCED_PLACE_SEARCH)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // viewModelFactory must be assigned before this line or the lateinit read throws.
    viewModel = ViewModelProvider(this, viewModelFactory)
            .get(DEFAULT_VIEW_MODEL_KEY, zzwy::class.java)

    if (savedInstanceState != null) {
      BundleCompat.getParcelable(
          savedInstanceState, "extra_search_media_options", SearchMediaOptions::class.java)
      // The as? cast yields null for any other view model type, and zzb is then skipped.
      val defaultPlaceListViewModel = viewModel as? zzwy
      defaultPlaceListViewModel?.zzb()
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    val arguments = requireArguments()
    // VERTICAL picks the vertical layout; any other orientation, such as HORIZONTAL, gets the
    // horizontal one.
    val layoutId = when (zzta.zza(arguments, "arg-orientation", Orientation::class.java)) {
      Orientation.VERTICAL -> R.layout.place_search_vertical_fragment
      else -> R.layout.place_search_horizontal_fragment
    }
    // Stored before the view is returned because onViewCreated and PlaceSearchViewFactory read it;
    // getInt gives 0 when the argument is absent.
    themeResId = requireArguments().getInt("arg-theme-res-id")
    // The themed inflater makes the layout's theme attributes resolve against themeResId, not the
    // host's theme.
    return inflater.cloneInContext(ContextThemeWrapper(context, themeResId))
      .inflate(layoutId, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    if (placeActionProvider != null) {
      placeActionProvider!!.removePlaceActionsChangedListener(placeActionListener)
    }
    // A fragment destroyed before onViewCreated has no controller, so zzF and zzG are skipped.
    if (::controller.isInitialized) {
      controller.zzF()
      controller.zzG()
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // These getters read from the controller when it exists, so later changes are saved, not only
    // the fields.
    outState.putParcelable("arg-media-size", getMediaSize())
    outState.putParcelable("arg-attribution-position", getAttributionPosition())
    outState.putBoolean("arg-selectable", getSelectable())
    outState.putBoolean("arg-prefer-truncation", getPreferTruncation())
    outState.putParcelable("extra_search_media_options", null)

    if (::controller.isInitialized) {
      controller.run {
        outState.putBoolean("arg-show-legal-disclosures", zzc())

        val layoutManager: LinearLayoutManager? = zzb()
        val scrollState: Parcelable? = layoutManager?.onSaveInstanceState()
        // Saved only when both the layout manager and its state are non-null, so onViewCreated
        // checks containsKey before reading.
        if (scrollState != null) {
          outState.putParcelable("arg-scroll-state", scrollState)
        }
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val placeListController = zzyb(view, requireContext(), themeResId,
      zzta.zza(requireArguments(), "arg-orientation", Orientation::class.java), true )
    // Assigned before configuration so the getters and setSelectable, including the call below,
    // reach this controller.
    controller = placeListController

    val contents = ArrayList<zzxe>()
    // Each Content maps to the zzxe constant of the same name, keeping order and duplicates;
    // STANDARD_CONTENT yields MEDIA, RATING, TYPE, PRICE, ACCESSIBLE_ENTRANCE_ICON.
    for (content in
    zzta.zza(requireArguments(),
      "arg-content",
      AdvancedPlaceSearchContentList::class.java
    ).contents) {
      when (content) {
        Content.MEDIA -> contents.add(zzxe.MEDIA)
        Content.ADDRESS -> contents.add(zzxe.ADDRESS)
        Content.RATING -> contents.add(zzxe.RATING)
        Content.PRICE -> contents.add(zzxe.PRICE)
        Content.TYPE -> contents.add(zzxe.TYPE)
        Content.ACCESSIBLE_ENTRANCE_ICON ->
          contents.add(zzxe.ACCESSIBLE_ENTRANCE_ICON)

        Content.OPEN_NOW_STATUS ->
          contents.add(zzxe.OPEN_NOW_STATUS)
      }
    }
    placeListController.zzk(contents)

    // Saved options overwrite the field defaults before the calls below push them to the
    // controller.
    if (savedInstanceState != null) {
      preferTruncation = savedInstanceState.getBoolean("arg-prefer-truncation")
      setSelectable(savedInstanceState.getBoolean("arg-selectable"))
      mediaSize = zzta.zza(savedInstanceState, "arg-media-size", MediaSize::class.java)
      attributionPosition = zzta.zza(
        savedInstanceState,
        "arg-attribution-position",
        AttributionPosition::class.java
      )
      // Without a saved state, scrollState keeps its current value, which is null on first
      // creation.
      if (savedInstanceState.containsKey("arg-scroll-state")) {
        // Use the restored scroll state.
        scrollState = zzta.zza(savedInstanceState, "arg-scroll-state", Parcelable::class.java)
      }
      // Use the restored value of the legal disclaimer flag.
      if (savedInstanceState.getBoolean("arg-show-legal-disclosures")) {
        placeListController.zzd(true)
      }
    }

    placeListController.zzm(preferTruncation)
    placeListController.zzf(mediaSize)
    placeListController.zzh(selectable)
    placeListController.zzj(attributionPosition)
    placeListController.zzp(scrollState)
    placeListController.zzo(listener)
    placeListController.zzz(viewModel.zzC())

    placeListController.zzn()?.zzw(false)
    placeListController.zzv(null ,"")
    placeListController.zzq(viewFactory)
    // Bind the controller to the view model.
    placeListController.zzs(viewModel, viewLifecycleOwner)


    viewModel.zza()?.observe(viewLifecycleOwner, MediaResultObserver { })

    // A restored fragment skips zzA.
    if (savedInstanceState == null) {
      placeListController.zzA()
    }
  }

  /**
   * Sets whether the predictions list is selectable.
   *
   * @param selectable
   * Whether the predictions list is selectable.
   */
  fun setSelectable(selectable: Boolean) {
    // The field always keeps the value; before the view exists, it reaches the controller through
    // zzh in onViewCreated.
    this.selectable = selectable
    if (::controller.isInitialized) {
      controller.zzh(selectable)
    }
  }

  companion object {
    /**
     * Follows ViewModelProvider's default key format, built from zzyc's canonical name while
     * onCreate requests zzwy.
     */
    private val DEFAULT_VIEW_MODEL_KEY =
      "androidx.lifecycle.ViewModelProvider.DefaultKey:${zzyc::class.java.canonicalName}"

    /**
     * Five of the seven values in this order, leaving out ADDRESS and OPEN_NOW_STATUS.
     */
    @JvmField
    val STANDARD_CONTENT = listOf(
      Content.MEDIA,
      Content.RATING,
      Content.TYPE,
      Content.PRICE,
      Content.ACCESSIBLE_ENTRANCE_ICON
    )

    @JvmField
    val ALL_CONTENT = Content.entries.toList()

    @JvmStatic
    internal fun getThemeResIdOf(fragment: AdvancedPlaceSearchFragment): Int =
      fragment.themeResId

    /**
     * Throws UninitializedPropertyAccessException if called before onViewCreated assigns the
     * controller.
     */
    @JvmStatic
    internal fun getController(fragment: AdvancedPlaceSearchFragment): zzyb =
      fragment.controller

    @JvmStatic
    internal fun getPlaceActionProvider(fragment: AdvancedPlaceSearchFragment): PlaceActionProvider? =
      fragment.placeActionProvider
  }
}
