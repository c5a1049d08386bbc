/*
 * Resolves spacing dimensions for the photo viewer from a given theme. It reads the
 * PlacesMaterialThemeAttrs styleable and falls back to library dimension resources when the theme
 * leaves an attribute unset.
 */
package com.google.android.libraries.places.widget.internal.placedetails.photoviewer;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.google.android.libraries.places.R;

final class zzz {
  private final Context zza;
  @StyleRes private final int zzb;

  public zzz(@NonNull Context context, @StyleRes int themeResId) {
    this.zza = context;
    this.zzb = themeResId;
  }

  /**
   * Opens a fresh TypedArray on each call and recycles it before returning, so no caller holds it.
   * The fallback is rounded to whole pixels by getDimensionPixelSize, while a themed value keeps
   * any fractional pixels.
   */
  private final float zzc(int styleableIndex, int dimensionResId) {
    TypedArray attrs =
        zza.obtainStyledAttributes(zzb, R.styleable.PlacesMaterialThemeAttrs);
    float dimension =
        attrs.getDimension(styleableIndex, zza.getResources().getDimensionPixelSize(dimensionResId));
    attrs.recycle();
    return dimension;
  }

  public final float zza() {
    return zzc(
        R.styleable.PlacesMaterialThemeAttrs_placesSpacingMedium, R.dimen.gmp_sys_measurement_spacing_medium);
  }

  public final float zzb() {
    return zzc(
        R.styleable.PlacesMaterialThemeAttrs_placesSpacingLarge, R.dimen.gmp_sys_measurement_spacing_large);
  }
}
