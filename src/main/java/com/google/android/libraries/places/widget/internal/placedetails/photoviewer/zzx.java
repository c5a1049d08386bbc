/*
 * Window-insets listener that passes the activity, its stored offset, the view and the insets to
 * PlacesLightboxActivity.access$3500, then returns the insets unchanged.
 */
package com.google.android.libraries.places.widget.internal.placedetails.photoviewer;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

final class zzx implements OnApplyWindowInsetsListener {
    private final PlacesLightboxActivity zza;
    private final float zzb;

    zzx(PlacesLightboxActivity activity, float offset) {
        this.zza = activity;
        this.zzb = offset;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // The activity helper does the layout work. This class only carries the two values
        // captured at construction.
        PlacesLightboxActivity.access$3500(this.zza, this.zzb, v, insets);
        return insets;
    }
}
