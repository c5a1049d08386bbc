/*
 * Shows a compact place-details card whose orientation, content sections, theme, optional server
 * token and locale all come from the fragment arguments. onAttach passes the token to
 * placesInitializer. onCreateView inflates a vertical or horizontal layout under a themed,
 * optionally localized context. onViewCreated builds the analytics reporter and the three
 * controllers (zzaa, zzah, zze), then, once the view is laid out, observes the view model. A
 * loaded place is bound into the controllers and refreshes place actions, while a failure shows
 * the error message. The fields set during view creation are read by every later callback, so
 * those callbacks depend on that order.
 */
package com.google.android.libraries.places.widget

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.libraries.places.R
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.internal.zzawn
import com.google.android.libraries.places.internal.zzawr
import com.google.android.libraries.places.internal.zzaxv
import com.google.android.libraries.places.internal.zzaxy
import com.google.android.libraries.places.internal.zzayh
import com.google.android.libraries.places.internal.zzbut
import com.google.android.libraries.places.internal.zzqj
import com.google.android.libraries.places.internal.zzsv
import com.google.android.libraries.places.internal.zzsy
import com.google.android.libraries.places.internal.zzta
import com.google.android.libraries.places.internal.zztd
import com.google.android.libraries.places.internal.zztr
import com.google.android.libraries.places.internal.zzts
import com.google.android.libraries.places.widget.internal.placedetails.zzaa
import com.google.android.libraries.places.widget.internal.placedetails.zzah
import com.google.android.libraries.places.widget.internal.placedetails.zzcp
import com.google.android.libraries.places.widget.internal.placedetails.zzcu
import com.google.android.libraries.places.widget.internal.placedetails.zzcx
import com.google.android.libraries.places.widget.internal.placedetails.zze
import com.google.android.libraries.places.widget.internal.placedetails.zzo
import com.google.android.libraries.places.widget.internal.placedetails.zzq
import com.google.android.libraries.places.widget.internal.placedetails.zzt
import com.google.android.libraries.places.widget.internal.placedetails.zzy
import com.google.android.libraries.places.widget.model.Orientation
import com.google.android.libraries.places.widget.model.PlaceActionProvider
import com.google.android.libraries.places.widget.model.SearchMediaOptions
import java.util.Locale
import kotlin.properties.Delegates

class AdvancedPlaceDetailsCompactFragment : Fragment() {
    /**
     * Delegates.notNull makes any read before onCreateView assigns it throw IllegalStateException.
     */
    private var themeResId: Int by Delegates.notNull()
    private var isPlaceDetailsExpanded = false
    /**
     * Restored from saved state in onViewCreated. Together with the media mode, it decides whether
     * the image is clickable and how many photos the lightbox gets.
     */
    private var enableLightbox = false
    /**
     * Must be assigned by the host before onCreate runs, because onCreate builds the view model
     * from it and an unset lateinit throws.
     */
    lateinit var viewModelFactory: zzq
    private lateinit var viewModel: zzo
    /**
     * Built with this fragment at construction and invoked from onAttach, before any other
     * lifecycle callback here.
     */
    private val placesInitializer = zzcx(this)

    /**
     * These view references are all looked up in onViewCreated, so touching them from code that
     * can run earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var image: ImageView
    private lateinit var imageContainer: View
    private lateinit var displayName: TextView
    private lateinit var address: TextView
    private lateinit var legalDisclosuresIcon: ImageView
    private lateinit var loadingProgressBar: ProgressBar
    private lateinit var loadingFailedMessage: TextView

    /**
     * Created in onViewCreated after analyticsReporter, because zzaa and zze take the reporter as
     * a constructor argument.
     */
    private lateinit var metadataViewController: zzaa
    private lateinit var compactViewController: zzah
    private lateinit var actionsController: zze

    /**
     * Both are read from the arguments in onCreateView and drive the layout choice, the content
     * builder, analytics and binding.
     */
    private lateinit var orientation: Orientation
    private lateinit var content: List<Content>
    private lateinit var analyticsReporter: zzt
    /**
     * Result of the zztd builder in onCreateView, which depends on the chosen content and on
     * whether a server token was supplied.
     */
    private lateinit var visibleFields: List<*>
    /**
     * Computed in observeViewModel from the measured width and passed to compactViewController.zzc
     * on every image update.
     */
    private var isWideLayout = false
    /**
     * True while the legal disclosures dialog is up, and saved so a recreated fragment reopens it.
     */
    private var showLegalDisclosures = false

    private var placeActionProvider: PlaceActionProvider? = null

    /**
     * Held so onDestroyView can dismiss it, which keeps the dialog from outliving the view it was
     * shown from.
     */
    private var legalDisclosuresDialog: Dialog? = null

    // Listens for changes in the set of PlaceActions, then updates the layout to include or
    // remove them as needed.
    private val placeActionsChangedListener = PlaceActionProvider.OnChangedListener {
        // Registered in onStart and removed in onStop, so action changes are only applied while
        // the fragment is started.
        this@AdvancedPlaceDetailsCompactFragment.updatePlaceActions()
    }

    /**
     * Optional sections the caller can request. Each maps to one builder call in onCreateView, one
     * analytics value in onViewCreated and one flag in bindPlace.
     */
    enum class Content {
        MEDIA,
        ADDRESS,
        RATING,
        PRICE,
        TYPE,
        ACCESSIBLE_ENTRANCE_ICON,
        OPEN_NOW_STATUS,
    }

    /**
     * Acts only when the first entry of zzF().zza() exists and holds a value. Photos count as
     * available only when that value is a zzcp, and the colour is passed on only in that case,
     * otherwise 0. Example: data is zzcp, enableLightbox is false and mode is SEARCH, so
     * canOpenPlaceLightbox is false but the image still gets a click handler, and
     * openPhotoLightbox then shows just the first photo.
     */
    private fun updateImageClickHandler() {
        viewModel.zzF().zza().firstOrNull()?.value?.let { currentData ->
            val showMediaSection = content.contains(Content.MEDIA)
            val color = viewModel.zzF().zzc().value ?: 0
            val areAnyPhotosAvailableToView = currentData is zzcp
            val canOpenPlaceLightbox = areAnyPhotosAvailableToView && enableLightbox
            val acol = if (areAnyPhotosAvailableToView) color else 0
            compactViewController.zzc(
                currentData,
                isWideLayout,
                showMediaSection,
                canOpenPlaceLightbox,
                acol,
            )
            // A null mode falls back to zzcu.DEFAULT, so without lightbox the image is clickable
            // only in SEARCH mode.
            val mode = viewModel.zzF().zzb().value ?: zzcu.DEFAULT
            if (areAnyPhotosAvailableToView && (canOpenPlaceLightbox || mode == zzcu.SEARCH)) {
                image.setOnClickListener { openPhotoLightbox() }
            } else {
                image.setOnClickListener(null)
            }
        }
    }

    /**
     * The place is captured now, but the controller calls are posted to the view's queue. If there
     * is no view, nothing is posted and the call is dropped.
     */
    private fun updatePlaceActions() {
        val place = viewModel.zzg().value
        view?.post {
            if (place == null) {
                return@post
            }
            val placeActionProvider = placeActionProvider
            if (placeActionProvider != null) {
                // With a provider, actions are rebuilt for this place and orientation. Without
                // one, the same two clearing calls resetViewVisibility makes are used.
                actionsController.zza(placeActionProvider, place)
                actionsController.zzb(placeActionProvider, place, orientation)
            } else {
                actionsController.zzc()
                actionsController.zzd()
            }
        }
    }

    /**
     * Builds the photo list from the current place's photo metadata and returns early when it is
     * empty. It then launches the photo viewer starting at index 0 and reports the open only after
     * the launch.
     */
    private fun openPhotoLightbox() {
        val state = viewModel.zzF()
        val place = viewModel.zzg().value
        val rawPhotos = state.zzg(place?.photoMetadatas)
        if (rawPhotos.isEmpty()) {
            return
        }
        val mode = viewModel.zzF().zzb().value ?: zzcu.DEFAULT
        // Example: five photos in SEARCH mode with the lightbox off give a one-element list
        // holding only the first photo.
        val photos = if (mode == zzcu.SEARCH && !enableLightbox) {
            arrayListOf(rawPhotos[0])
        } else {
            rawPhotos
        }
        requireActivity().startActivity(
            com.google.android.libraries.places.widget.internal.placedetails.photoviewer.zzo.zza(
                requireContext(),
                0,
                com.google.android.libraries.places.widget.internal.placedetails.photoviewer.zzq(photos),
                themeResId,
                analyticsReporter,
            ),
        )
        analyticsReporter.zzy(requireContext())
    }

    /**
     * Shows the legal disclosures dialog, pre-populated with the reasons that are applicable to
     * the current place's content.
     */
    private fun showLegalDisclosuresDialog() {
        // Set before the dialog is shown so a state save while it is open records it. The dismiss
        // listener below clears it again.
        this.showLegalDisclosures = true

        // REPORT_BUSINESS_CONDUCT is always listed. REVIEWS_ARENT_VERIFIED is added only when
        // ratings are a chosen section and the place has a rating and a non-null, non-zero rating
        // count. Example: a rating with userRatingCount 0 yields just the first reason.
        val reasons = mutableListOf(zztr.REPORT_BUSINESS_CONDUCT)
        if (content.contains(Content.RATING) &&
          viewModel.zzg().value?.rating != null &&
          viewModel.zzg().value?.userRatingCount != null &&
          viewModel.zzg().value?.userRatingCount != 0
        ) {
            reasons.add(zztr.REVIEWS_ARENT_VERIFIED)
        }

        val dialog: Dialog = zzts(requireContext(), themeResId, reasons)
        dialog.setOnDismissListener { showLegalDisclosures = false }
        legalDisclosuresDialog = dialog
        dialog.show()
    }

    /**
     * Resets the views' visibility to their default states.
     *
     * Hides the image, its container, the place name and address, and the loading and failure
     * views, clears the metadata view and the place actions, and, when a server token was
     * supplied, hides the legal disclosures icon and attribution and removes the bottom padding.
     */
    private fun resetViewVisibility() {
        image.visibility = GONE
        imageContainer.visibility = GONE
        displayName.visibility = GONE
        address.visibility = GONE
        loadingProgressBar.visibility = GONE
        loadingFailedMessage.visibility = GONE
        metadataViewController.zzc()
        actionsController.zzc()
        actionsController.zzd()

        // requireArguments throws if the fragment was created without arguments.
        val hasServerToken = requireArguments().getString(ARG_JWT_TOKEN) != null
        if (hasServerToken) {
            legalDisclosuresIcon.visibility = GONE
            view?.findViewById<View>(R.id.place_details_attribution)?.visibility = GONE
            view?.findViewById<View>(R.id.attribution_footer_flow)?.visibility = GONE
            view?.findViewById<View>(R.id.place_details_compact_layout)?.let { compactContainer ->
                compactContainer.setPadding(
                    compactContainer.paddingLeft,
                    compactContainer.paddingTop,
                    compactContainer.paddingRight,
                    0, // Set bottom padding to 0
                )
            }
        }
    }

    /**
     * The auth config is built only when arguments carry a token, and the locale argument may be
     * null when passed to zzb. Without a token, placesInitializer.zza receives a null config.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        var authConfig: zzqj? = null
        arguments?.let { args ->
            args.getString(ARG_JWT_TOKEN)?.let { jwtToken ->
                val authConfigBuilder = zzqj.zzc()
                authConfigBuilder.zza(jwtToken)
                authConfigBuilder.zzb(args.getString(ARG_LOCALE))
                authConfig = authConfigBuilder.zzc()
            }
        }
        placesInitializer.zza(
            context,
            authConfig,
            zzbut.ADVANCED_PLACE_DETAILS,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment through ViewModelProvider, so the view model and its state, such
        // as the zzK flag, survive configuration changes.
        viewModel = ViewModelProvider(this, viewModelFactory)[zzo::class.java]
        if (savedInstanceState != null) {
            BundleCompat.getParcelable(
                savedInstanceState,
                EXTRA_SEARCH_MEDIA_OPTIONS,
                SearchMediaOptions::class.java,
            )
            viewModel.zzf()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val extras = requireArguments()

        // Any orientation other than VERTICAL, including HORIZONTAL, selects the horizontal
        // layout.
        orientation = zzta.zza(extras, ARG_ORIENTATION, Orientation::class.java)
        val layout = when (orientation) {
            Orientation.VERTICAL -> R.layout.place_details_compact_vertical_fragment
            else -> R.layout.place_details_compact_horizontal_fragment
        }
        this.content = zzta.zza(requireArguments(), ARG_CONTENT, zzl::class.java).zza()
        // Token absence calls zzi and zzj, while token presence calls zzp instead. Each requested
        // Content section then adds its own call before zzq builds the result.
        val contentBuilder = zztd()
        val hasServerToken = requireArguments().getString(ARG_JWT_TOKEN) != null
        if (!hasServerToken) {
            contentBuilder.zzi()
            contentBuilder.zzj()
        } else {
            contentBuilder.zzp()
        }
        if (content.contains(Content.MEDIA)) {
            contentBuilder.zza()
        }
        if (content.contains(Content.ADDRESS)) {
            contentBuilder.zzb()
        }
        if (content.contains(Content.RATING)) {
            contentBuilder.zzc()
        }
        if (content.contains(Content.PRICE)) {
            contentBuilder.zzd()
        }
        if (content.contains(Content.TYPE)) {
            contentBuilder.zze()
        }
        if (content.contains(Content.ACCESSIBLE_ENTRANCE_ICON)) {
            contentBuilder.zzf()
        }
        if (content.contains(Content.OPEN_NOW_STATUS)) {
            contentBuilder.zzg()
        }
        visibleFields = contentBuilder.zzq()

        // Bundle.getInt returns 0 when the key is absent.
        themeResId = requireArguments().getInt(ARG_THEME_RES_ID)

        // Create a wrapped context that uses themeResId as its theme.
        val localeOrDefaultContext = arguments?.getString(ARG_LOCALE)?.let { localeStr ->
            // If a specific locale is provided, create a new Locale object from its string
            // representation using BCP-47 language tags.
            Locale.forLanguageTag(localeStr)
                .takeIf { it.language.isNotEmpty() || it.country.isNotEmpty() } // Ensure locale is valid
                ?.let { locale ->
                    // If the locale is valid, override the current configuration with new locale.
                    val config = Configuration(requireContext().resources.configuration)
                    config.setLocale(locale)
                    val localeContext = requireContext().createConfigurationContext(config)
                    // The locale context starts with the current theme's attributes, so the
                    // wrapper below layers themeResId on top of them rather than on an empty
                    // theme.
                    localeContext.theme.setTo(requireContext().theme)
                    localeContext
                }
        } ?: requireContext()

        // The base context is used when ARG_LOCALE is absent or parses to neither a language nor a
        // country. Inflating through cloneInContext makes every view in the layout resolve
        // attributes and strings from this wrapper.
        val context = ContextThemeWrapper(localeOrDefaultContext, themeResId)

        // Inflate the layout using the themed context and the chosen layout.
        return inflater.cloneInContext(context).inflate(layout, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both flags are read back in onViewCreated when the fragment is recreated.
        outState.putBoolean(SAVE_STATE_SHOW_LEGAL_DISCLOSURES, showLegalDisclosures)
        outState.putBoolean(SAVE_STATE_ENABLE_LIGHTBOX, enableLightbox)
        outState.putParcelable(
            EXTRA_SEARCH_MEDIA_OPTIONS,
            null,
        )
    }

    override fun onStart() {
        super.onStart()
        // Does nothing when no provider is set. The matching removal in onStop keeps registrations
        // balanced across start and stop cycles.
        placeActionProvider?.addPlaceActionsChangedListener(placeActionsChangedListener)
    }

    override fun onStop() {
        super.onStop()
        placeActionProvider?.removePlaceActionsChangedListener(placeActionsChangedListener)
    }

    override fun onDestroyView() {
        // Fragment state is saved before onDestroyView, so the flag is already captured before
        // this dismissal's listener resets it.
        legalDisclosuresDialog?.dismiss()
        legalDisclosuresDialog = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flags are restored and the dialog reopened before the views are looked up. This
        // works because the dialog only needs content, the view model and themeResId, which
        // already exist.
        if (savedInstanceState != null) {
            showLegalDisclosures = savedInstanceState.getBoolean(SAVE_STATE_SHOW_LEGAL_DISCLOSURES)
            enableLightbox = savedInstanceState.getBoolean(SAVE_STATE_ENABLE_LIGHTBOX)
            if (showLegalDisclosures) {
                showLegalDisclosuresDialog()
            }
        }

        image = view.findViewById(R.id.place_image)
        imageContainer = view.findViewById(R.id.place_image_container) // Assign imageContainer

        displayName = view.findViewById(R.id.place_name)
        address = view.findViewById(R.id.place_address)

        legalDisclosuresIcon = view.findViewById(R.id.legal_disclosures_icon)

        loadingProgressBar = view.findViewById(R.id.loading_indicator)
        loadingFailedMessage = view.findViewById(R.id.loading_failed_message)

        // Set the text color for the attribution text
        val textColor = zzsy.zza(requireContext(), themeResId)
        val attribution = view.findViewById<TextView>(R.id.place_details_attribution)
        attribution.setTextColor(textColor)

        // Set the size of the legal disclosures icon to match that of the text height.
        val height = attribution.lineHeight
        // Makes the icon a square one text line tall, so it lines up with the attribution text.
        legalDisclosuresIcon.layoutParams.height = height
        legalDisclosuresIcon.layoutParams.width = height

        // Set icon color and click handler programmatically
        legalDisclosuresIcon.setColorFilter(textColor)
        // The icon reuses the attribution text colour, keeping both consistent with the chosen
        // theme.
        legalDisclosuresIcon.setOnClickListener { v: View? -> showLegalDisclosuresDialog() }
        zzsv.zza(
            legalDisclosuresIcon,
            requireView(),
            requireContext(),
            48,
            24,
        )

        // Initialize Analytics Reporter
        analyticsReporter = zzt(
            zzawr.VARIANT_COMPACT_ADVANCED,
            when (orientation) {
                Orientation.VERTICAL -> zzayh.VERTICAL
                else -> zzayh.HORIZONTAL
            },
            content.map { content ->
                when (content) {
                    Content.MEDIA -> zzawn.PHOTO
                    Content.ADDRESS -> zzawn.ADDRESS
                    Content.RATING -> zzawn.RATING
                    Content.PRICE -> zzawn.PRICE
                    Content.TYPE -> zzawn.TYPE
                    Content.ACCESSIBLE_ENTRANCE_ICON -> zzawn.ACCESSIBILITY
                    Content.OPEN_NOW_STATUS -> zzawn.OPEN_NOW_STATUS
                }
            },
            themeResId,
            isPlaceDetailsExpanded,
        )
        // Two event objects are built the same way and handed to the reporter through zze and zzd.
        analyticsReporter.zzc(viewModel.zzH())
        val page1Event = zzaxy.zzc()
        page1Event.zzb(zzaxv.zza())
        analyticsReporter.zze(page1Event.zzG() as zzaxy)
        val page2Event = zzaxy.zzc()
        page2Event.zzb(zzaxv.zza())
        analyticsReporter.zzd(page2Event.zzG() as zzaxy)
        // Wire up Controllers
        metadataViewController = zzaa(
            view,
            requireContext(),
            themeResId,
            viewModel.zzJ(),
            zzy.PLACE_DETAILS_COMPACT,
            true,
            analyticsReporter,
        )
        // Receives lifecycleScope and orientation, so this controller's work is tied to the
        // fragment's lifecycle.
        compactViewController = zzah(
            view,
            viewModel.zzI(),
            lifecycleScope,
            themeResId,
            orientation,
            null,
        )
        actionsController = zze(
            view,
            requireContext(),
            themeResId,
            true,
            analyticsReporter,
        )

        // Runs after all three controllers exist, because it calls into metadataViewController and
        // actionsController.
        resetViewVisibility()

        view.post {
            // Posting defers observation until after layout, so measuredWidth is real when
            // isWideLayout is computed.
            observeViewModel(this, view)
        }

        if (savedInstanceState == null) {
            // Reported only on first creation, not when the fragment is recreated from saved
            // state.
            analyticsReporter.zzu(requireContext())
        }
    }

    companion object {
        /**
         * Default selection: every section except ADDRESS, in this order.
         */
        @JvmField
        val STANDARD_CONTENT = listOf(
            Content.MEDIA,
            Content.RATING,
            Content.TYPE,
            Content.PRICE,
            Content.ACCESSIBLE_ENTRANCE_ICON,
            Content.OPEN_NOW_STATUS,
        )

        @JvmField
        val ALL_CONTENT = Content.entries.toList()

        /**
         * Horizontal layouts are wide from 350dp up. For example, 800px at density 2.0 is 400dp
         * and counts as wide, while 600px is 300dp and does not. Vertical layouts are always
         * treated as wide. The three media observers each recompute the image click handler.
         */
        private fun observeViewModel(
            fragment: AdvancedPlaceDetailsCompactFragment,
            view: View,
        ) = with(fragment) {
            if (orientation == Orientation.HORIZONTAL) {
                val density = requireContext().resources.displayMetrics.density
                val widthInDp = view.measuredWidth / density
                isWideLayout = widthInDp >= 350f
            } else {
                isWideLayout = true
            }
            // Observers use the view lifecycle, so they detach when the view is destroyed and
            // cannot touch stale views.
            val lifecycleOwner: LifecycleOwner = viewLifecycleOwner
            viewModel.zzg().observe(lifecycleOwner) { place: Place? ->
                place?.let { bindPlace(this, it) }
            }
            viewModel.zzD().observe(lifecycleOwner) { failure: Exception? ->
                failure?.let { showLoadFailure(this, it) }
            }
            // Only the first entry is observed, matching updateImageClickHandler, which reads only
            // that entry.
            viewModel.zzF().zza().firstOrNull()?.observe(lifecycleOwner) {
                updateImageClickHandler()
            }
            viewModel.zzF().zzc().observe(lifecycleOwner) {
                updateImageClickHandler()
            }
            viewModel.zzF().zzb().observe(lifecycleOwner) {
                updateImageClickHandler()
            }

            viewModel.zzd().observe(lifecycleOwner) {
                // No-op observer that keeps the media search results active.
            }
        }

        /**
         * Hides the spinner, passes each section's on/off flag to the controllers, and refreshes
         * place actions for the new place.
         */
        private fun bindPlace(
            fragment: AdvancedPlaceDetailsCompactFragment,
            place: Place,
        ) = with(fragment) {
            loadingProgressBar.visibility = GONE
            compactViewController.zzb(
                place,
                isPlaceDetailsExpanded,
                content.contains(Content.ADDRESS),
            )
            metadataViewController.zza(
                place,
                content.contains(Content.RATING),
                content.contains(Content.TYPE),
                content.contains(Content.PRICE),
                content.contains(Content.ACCESSIBLE_ENTRANCE_ICON),
                content.contains(Content.OPEN_NOW_STATUS),
            )
            metadataViewController.zzb(place)

            // The zzK check and zzL(true) share one guard with showLoadFailure. Whichever outcome
            // arrives first for this view model is reported, and later ones are not.
            if (!viewModel.zzK()) {
                analyticsReporter.zzv(requireContext())
                viewModel.zzL(true)
            }
            updatePlaceActions()
        }

        private fun showLoadFailure(
            fragment: AdvancedPlaceDetailsCompactFragment,
            exception: Exception?,
        ) = with(fragment) {
            // Hides the spinner and image and shows the failure text. The reporting guard below is
            // the same one bindPlace uses.
            loadingProgressBar.visibility = GONE
            image.visibility = GONE
            loadingFailedMessage.visibility = VISIBLE

            // Report place load failed
            if (!viewModel.zzK()) {
                analyticsReporter.zzw(requireContext())
                viewModel.zzL(true)
            }
        }

        /**
         * Keys for values read from the fragment arguments.
         */
        private const val ARG_ORIENTATION = "arg-orientation"
        private const val ARG_CONTENT = "arg-content"
        private const val ARG_THEME_RES_ID = "arg-theme-res-id"
        private const val ARG_JWT_TOKEN = "arg-jwt-token"
        private const val ARG_LOCALE = "arg-locale"

        /**
         * Keys for values written in onSaveInstanceState and read on recreation.
         */
        private const val SAVE_STATE_SHOW_LEGAL_DISCLOSURES = "arg-show-legal-disclosures"
        private const val SAVE_STATE_ENABLE_LIGHTBOX = "arg-enable-lightbox"
        private const val EXTRA_SEARCH_MEDIA_OPTIONS = "extra_search_media_options"
    }
}
