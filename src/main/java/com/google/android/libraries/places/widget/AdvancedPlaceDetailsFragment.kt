/*
 * Shows the details of a place in a themed fragment whose visible content comes from its
 * arguments. onAttach registers the fragment through zzb. onCreate gets the shared view model and
 * prepares it for a fresh or restored start. onCreateView inflates the layout with the argument
 * theme. onViewCreated builds the controller and actions controller over that view and then
 * observes the view model, so each emitted place goes through zzg to the actions controller.
 * viewModelFactory must be assigned before onCreate, because it is lateinit and onCreate reads it.
 */
package com.google.android.libraries.places.widget

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.libraries.places.R
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.internal.zzbut
import com.google.android.libraries.places.internal.zzta
import com.google.android.libraries.places.widget.internal.placedetails.zzby
import com.google.android.libraries.places.widget.internal.placedetails.zzcb
import com.google.android.libraries.places.widget.internal.placedetails.zzcx
import com.google.android.libraries.places.widget.internal.placedetails.zzdp
import com.google.android.libraries.places.widget.internal.placedetails.zze
import com.google.android.libraries.places.widget.internal.placedetails.zzo
import com.google.android.libraries.places.widget.internal.placedetails.zzq
import com.google.android.libraries.places.widget.model.Orientation
import com.google.android.libraries.places.widget.model.PlaceActionProvider
import com.google.android.libraries.places.widget.model.SearchMediaOptions
import com.google.android.libraries.places.widget.model.SearchReviewsOptions

/**
 * A customizable fragment for Place details.
 */
public class AdvancedPlaceDetailsFragment : Fragment() {
  internal lateinit var viewModelFactory: zzq

  /**
   * controller and actionsController are assigned only in onViewCreated; viewModel is assigned in
   * onCreate.
   */
  private lateinit var controller: zzby
  private lateinit var viewModel: zzo
  private lateinit var actionsController: zze

  /**
   * Stays null until assigned; zzg then falls back to zzl, and the companion zza returns it.
   */
  private var zzi: PlaceActionProvider? = null

  // Used when no place action provider is set.
  private val zzl = zzw()

  /**
   * Built with this fragment as its argument; its zza is called on every attach.
   */
  private val zzb = zzcx(this)

  private val zzm: PlaceActionProvider.OnChangedListener = zzt(this)

  /**
   * Picks the set provider or the fallback and hands it with the same place to both
   * actionsController calls, in this order. The second call gets null as its third argument.
   */
  private fun zzg(place: Place) {
    val invisibleActionProvider = zzi ?: zzl
    actionsController.zza(invisibleActionProvider, place)
    actionsController.zzb(invisibleActionProvider, place, null)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Runs on every attach with the new context, null and the ADVANCED_PLACE_DETAILS value.
    zzb.zza(context, null, zzbut.ADVANCED_PLACE_DETAILS)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Uses the fixed key zzn, so every onCreate of this fragment gets the same instance from its
    // store for as long as that store lives.
    viewModel =
      ViewModelProvider(this, viewModelFactory).get(zzn, zzo::class.java)

    // A restored start calls zzf and then zze; a first start calls zzi(null) instead.
    if (savedInstanceState != null) {
      // Stored search options are not supported; any stored value fails the cast.
      if (BundleCompat.getParcelable(savedInstanceState, EXTRA_SEARCH_MEDIA_OPTIONS, SearchMediaOptions::class.java) != null) {
        // Only a non-null stored value reaches this line; onSaveInstanceState writes null under
        // both keys, so state saved by this class passes.
        throw ClassCastException()
      }
      viewModel.zzf()
      if (BundleCompat.getParcelable(savedInstanceState, EXTRA_SEARCH_REVIEWS_OPTIONS, SearchReviewsOptions::class.java) != null) {
        throw ClassCastException()
      }
      viewModel.zze()
    } else {
      viewModel.zzi(null)
    }
  }

  public override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    // Wraps the context in the theme resource provided, which allows customizing the appearance
    // of the fragment.
    val themeResId = requireArguments().getInt(ARG_THEME_RES_ID)
    // getInt returns 0 when the theme key is absent from the arguments.
    val contextThemeWrapper = ContextThemeWrapper(context, themeResId)
    val clonedInflater = inflater.cloneInContext(contextThemeWrapper)
    // attachToRoot is false because the fragment manager adds the returned view to the container.
    return clonedInflater.inflate(R.layout.place_details_vertical_fragment, container, false)
  }

  public override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Lets the controller write its own state, so it needs the controller that onViewCreated
    // creates.
    controller.zzb(outState)

    // Empty out search media and reviews options so that they are not recreated upon recreation of
    // this fragment.
    outState.putParcelable(EXTRA_SEARCH_MEDIA_OPTIONS, null)
    // Writing null keeps both keys present but empty, so the getParcelable checks in onCreate
    // return null.
    outState.putParcelable(EXTRA_SEARCH_REVIEWS_OPTIONS, null)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // requireArguments throws IllegalStateException when the fragment has no arguments.
    val requestedContent = (zzta.zza(requireArguments(), ARG_CONTENT, zzv::class.java) as zzv).zza()
    val orientation = zzta.zza(requireArguments(), ARG_ORIENTATION, Orientation::class.java) as Orientation
    val themeResId = requireArguments().getInt(ARG_THEME_RES_ID)

    // Only a warning is logged; the horizontal value is still passed to the controller below.
    if (orientation == Orientation.HORIZONTAL) {
      Log.w(TAG, "Horizontal orientation is not yet available.")
    }

    // Maps each entry one to one and keeps order and duplicates. For example, [MEDIA, REVIEWS]
    // becomes [zzdp.MEDIA, zzdp.REVIEWS]. The when is exhaustive, so a new Content entry needs a
    // case here.
    val contentList: List<zzdp> =
      requestedContent.map { content ->
        when (content) {
          Content.MEDIA -> zzdp.MEDIA
          Content.ADDRESS -> zzdp.ADDRESS
          Content.RATING -> zzdp.RATING
          Content.PRICE -> zzdp.PRICE
          Content.TYPE -> zzdp.TYPE
          Content.ACCESSIBLE_ENTRANCE_ICON -> zzdp.ACCESSIBLE_ENTRANCE_ICON
          Content.OPEN_NOW_STATUS -> zzdp.OPEN_NOW_STATUS
          Content.SUMMARY -> zzdp.SUMMARY
          Content.OPENING_HOURS -> zzdp.OPENING_HOURS
          Content.WEBSITE -> zzdp.WEBSITE
          Content.PHONE_NUMBER -> zzdp.PHONE_NUMBER
          Content.TYPE_SPECIFIC_HIGHLIGHTS -> zzdp.TYPE_SPECIFIC_HIGHLIGHTS
          Content.REVIEWS -> zzdp.REVIEWS
          Content.PLUS_CODE -> zzdp.PLUS_CODE
          Content.FEATURES -> zzdp.FEATURES
          Content.GENERATIVE_SUMMARY -> zzdp.GENERATIVE_SUMMARY
        }
      }
    // The saved state and the theme from the arguments go through unchanged, with true as the last
    // argument.
    controller =
      zzby(
        view,
        viewLifecycleOwner,
        childFragmentManager,
        viewModel,
        contentList,
        orientation,
        themeResId,
        savedInstanceState,
        true,
      )

    // Both calls on controller.zza() pass false before actionsController receives that same
    // object.
    controller.zza().zzt(false)
    controller.zza().zzs(false)

    actionsController = zze(view, requireContext(), themeResId, false, controller.zza())

    // The observer is bound to the view lifecycle, not to the fragment lifecycle.
    viewLifecycleOwner.lifecycle.addObserver(zzx(this))

    // Every place the view model emits while the view is alive runs zzg again.
    viewModel.zzg().observe(viewLifecycleOwner) { place -> zzg(place) }

    // Both observers are registered but ignore their values.
    viewModel.zzd().observe(viewLifecycleOwner) {
      // Media search results are not handled.
    }
    viewModel.zza().observe(viewLifecycleOwner) {
      // Review search results are not handled.
    }
  }

  /**
   * Content that can be shown by the [AdvancedPlaceDetailsFragment].
   */
  public enum class Content {
    /**
     * The declaration order here is also the order of ALL_CONTENT.
     */
    MEDIA,
    ADDRESS,
    RATING,
    PRICE,
    TYPE,
    ACCESSIBLE_ENTRANCE_ICON,
    OPEN_NOW_STATUS,
    SUMMARY,
    OPENING_HOURS,
    WEBSITE,
    PHONE_NUMBER,
    TYPE_SPECIFIC_HIGHLIGHTS,
    REVIEWS,
    PLUS_CODE,
    FEATURES,
    GENERATIVE_SUMMARY,
  }

  public companion object {
    /**
     * The default key prefix combined with the zzcb class name.
     */
    private val zzn =
      "androidx.lifecycle.ViewModelProvider.DefaultKey:" + zzcb::class.java.canonicalName

    /**
     * A set of content considered "standard" for a Place details implementation.
     */
    @JvmField
    public val STANDARD_CONTENT: List<Content> =
      listOf(
        Content.MEDIA,
        Content.ADDRESS,
        Content.RATING,
        Content.TYPE,
        Content.PRICE,
        Content.ACCESSIBLE_ENTRANCE_ICON,
        Content.SUMMARY,
        Content.OPENING_HOURS,
        Content.WEBSITE,
        Content.PHONE_NUMBER,
        Content.TYPE_SPECIFIC_HIGHLIGHTS,
        Content.REVIEWS,
        Content.FEATURES,
      )

    /** All possible content. */
    @JvmField
    public val ALL_CONTENT: List<Content> = Content.entries.toList()

    // Accessors for the place action provider and its change listener.
    @JvmStatic
    public fun zza(fragment: AdvancedPlaceDetailsFragment): PlaceActionProvider? = fragment.zzi

    /**
     * Returns the listener created with this fragment, which stays the same for the instance.
     */
    @JvmStatic
    public fun zzb(fragment: AdvancedPlaceDetailsFragment): PlaceActionProvider.OnChangedListener =
      fragment.zzm
  }
}

private const val TAG = "AdvancedPlaceDetailsFragment"
/**
 * The argument keys below are read with requireArguments in onCreateView and onViewCreated.
 */
private const val ARG_CONTENT = "arg-content"
private const val ARG_ORIENTATION = "arg-orientation"
private const val ARG_THEME_RES_ID = "arg-theme-res-id"
/**
 * Both extras are written as null on save and checked for non-null on restore.
 */
private const val EXTRA_SEARCH_MEDIA_OPTIONS = "extra_search_media_options"
private const val EXTRA_SEARCH_REVIEWS_OPTIONS = "extra_search_reviews_options"
