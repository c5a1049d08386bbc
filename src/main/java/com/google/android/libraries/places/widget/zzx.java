/*
 * Lifecycle observer that ties the details fragment's action listener to its provider: the
 * listener is added when the owner starts and removed when the owner stops. Both callbacks fetch
 * the provider and the listener afresh from the fragment through its static accessors.
 */
package com.google.android.libraries.places.widget;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.libraries.places.widget.model.PlaceActionProvider;

public final class zzx implements DefaultLifecycleObserver {
    final AdvancedPlaceDetailsFragment zza;

    @Override
    public void onStart(LifecycleOwner owner) {
        PlaceActionProvider placeActionProvider = AdvancedPlaceDetailsFragment.zza(zza);

        // With no provider there is nothing to register; the matching check in onStop likewise
        // skips removal.
        if (placeActionProvider != null) {
            placeActionProvider.addPlaceActionsChangedListener(
                    AdvancedPlaceDetailsFragment.zzb(zza));
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        PlaceActionProvider placeActionProvider = AdvancedPlaceDetailsFragment.zza(zza);

        if (placeActionProvider != null) {
            placeActionProvider.removePlaceActionsChangedListener(
                    AdvancedPlaceDetailsFragment.zzb(zza));
        }
    }

    zzx(AdvancedPlaceDetailsFragment fragment) {
        this.zza = fragment;
    }
}
