/*
 * Change listener that only keeps a reference to the list fragment passed at construction.
 */
package com.google.android.libraries.places.widget;

import com.google.android.libraries.places.widget.model.PlaceActionProvider;

final class zzab implements PlaceActionProvider.OnChangedListener {
    private final AdvancedPlaceListFragment zza;

    zzab(AdvancedPlaceListFragment fragment) {
        this.zza = fragment;
    }
}
