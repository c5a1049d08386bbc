/*
 * Change listener that only keeps a reference to the search fragment passed at construction.
 */
package com.google.android.libraries.places.widget;

import com.google.android.libraries.places.widget.model.PlaceActionProvider;

final class zzaj implements PlaceActionProvider.OnChangedListener {
    private final AdvancedPlaceSearchFragment zza;

    zzaj(AdvancedPlaceSearchFragment fragment) {
        this.zza = fragment;
    }
}
