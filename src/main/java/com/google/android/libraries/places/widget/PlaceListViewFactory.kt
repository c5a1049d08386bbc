package com.google.android.libraries.places.widget

import android.view.View
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.internal.zzxm
import com.google.android.libraries.places.widget.internal.placedetails.zze
import com.google.android.libraries.places.widget.model.PlaceActionProvider

/** Creates and binds the compact place view holders of the [AdvancedPlaceListFragment] list. */
class PlaceListViewFactory internal constructor(private val fragment: AdvancedPlaceListFragment) : zzxm {
  /**
   * Creates the compact place view holder for the given view.
   */
  override fun zza(view: View): Any {
    val context = view.getContext()
    val themeResId = AdvancedPlaceListFragment.zzb(fragment)
    // zzc may return null before the controller is set. This throws the same exception a lateinit
    // read would, so no holder is built without a controller.
    val controller = AdvancedPlaceListFragment.zzc(fragment)
      ?: throw UninitializedPropertyAccessException(
        "lateinit property controller has not been initialized")
    return zze(
        view,
        context,
        themeResId,
        true,
      controller.zzn())
  }

  /**
   * Binds the place and its actions to the view holder, or hides actions and attribution when
   * there is no action provider.
   */
  override fun zzb(viewHolder: Any, place: Place) {
    val placeViewHolder = viewHolder as zze
    val placeActionProvider: PlaceActionProvider? =
        AdvancedPlaceListFragment.zzd(fragment)
    // The provider is read on every bind, so setting or clearing it later affects rows bound
    // afterwards.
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
