/*
 * Change listener that only keeps a reference to the compact details fragment given at
 * construction.
 */
package com.google.android.libraries.places.widget;

import com.google.android.libraries.places.widget.model.PlaceActionProvider;

final class zzj implements PlaceActionProvider.OnChangedListener {
    private final AdvancedPlaceDetailsCompactFragment zza;

    zzj(AdvancedPlaceDetailsCompactFragment fragment) {
        this.zza = fragment;
    }
}
