/*
 * Builds the Intent that opens PlacesLightboxActivity, packing the page data list, start index,
 * theme resource and analytics reporter as extras.
 */
package com.google.android.libraries.places.widget.internal.placedetails.photoviewer;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.google.android.libraries.places.internal.zzuk;

public abstract class zzo {

  @NonNull
  public static final Intent zza(
      @NonNull Context context,
      int startingPosition,
      @NonNull zzq dataList,
      @StyleRes int themeResId,
      @NonNull zzuk analyticsReporter) {
    Intent intent = new Intent(context, PlacesLightboxActivity.class);
    // The keys are plain strings, so anything reading this Intent must use exactly these
    // spellings.
    intent.putExtra("extra-photo-page-data-list", dataList);
    intent.putExtra("extra-start-index", startingPosition);
    intent.putExtra("extra-theme-res-id", themeResId);
    intent.putExtra("extra-analytics-reporter", analyticsReporter);
    return intent;
  }
}
