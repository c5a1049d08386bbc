package com.google.android.libraries.places.widget

import android.view.View
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.internal.zzxm
import com.google.android.libraries.places.widget.internal.placedetails.zze
import com.google.android.libraries.places.widget.model.PlaceActionProvider

/** Creates and binds the compact place view holders of the [AdvancedPlaceSearchFragment] list. */
class PlaceSearchViewFactory internal constructor(private val fragment: AdvancedPlaceSearchFragment) : zzxm {
  /**
   * Creates the compact place view holder for the given view.
   */
  override fun zza(insertView: View): Any {
    // Throws IllegalStateException for the theme or UninitializedPropertyAccessException for the
    // controller if called before the fragment's view exists.
    return zze(
        insertView, insertView.context, AdvancedPlaceSearchFragment.getThemeResIdOf(fragment),
        true,
      AdvancedPlaceSearchFragment.getController(fragment).zzn())
  }

  /**
   * Binds the place and its actions to the view holder, or hides actions and attribution when
   * there is no action provider.
   */
  override fun zzb(viewHolder: Any, place: Place) {
    val placeViewHolder = viewHolder as zze
    // The provider is read on every bind, so setting or clearing it later affects rows bound
    // afterwards.
    val placeActionProvider: PlaceActionProvider? =
        AdvancedPlaceSearchFragment.getPlaceActionProvider(fragment)
    if (placeActionProvider != null) {
      placeViewHolder.zza(placeActionProvider, place)
      placeViewHolder.zzb(
          placeActionProvider, place, null)
    } else {
      placeViewHolder.zzc()
      placeViewHolder.zzd()
    }
  }
}
