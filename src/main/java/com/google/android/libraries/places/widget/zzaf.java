/*
 * Search listener that forwards each callback to AdvancedPlaceListFragment.zza with the stored
 * fragment. Load events first run every place through zztc.zza before that call.
 */
package com.google.android.libraries.places.widget;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.internal.zztc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class zzaf implements PlaceSearchFragmentListener {
    final AdvancedPlaceListFragment zza;

    @Override
    public void onLoad(List places) {
        // Converts every loaded place; the converted list itself is not used further.
        Collection converted = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(places, 10));
        Iterator iterator = places.iterator();
        while (iterator.hasNext()) {
            // Each element is cast to Place, so a non-Place element throws ClassCastException
            // before the fragment call is reached.
            converted.add(zztc.zza((Place) iterator.next()));
        }
        AdvancedPlaceListFragment.zza(zza);
    }

    @Override
    public void onPlaceSelected(Place place) {
        AdvancedPlaceListFragment.zza(zza);
    }

    @Override
    public void onRequestError(Exception exception) {
        AdvancedPlaceListFragment.zza(zza);
    }

    zzaf(AdvancedPlaceListFragment fragment) {
        this.zza = fragment;
    }
}
