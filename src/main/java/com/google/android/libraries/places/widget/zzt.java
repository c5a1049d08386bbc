/*
 * Change listener that only keeps a reference to the details fragment given at construction.
 */
package com.google.android.libraries.places.widget;

import com.google.android.libraries.places.widget.model.PlaceActionProvider;

final class zzt implements PlaceActionProvider.OnChangedListener {
    private final AdvancedPlaceDetailsFragment zza;

    zzt(AdvancedPlaceDetailsFragment fragment) {
        this.zza = fragment;
    }
}
