/*
 * Fixed action provider: every place gets the same single main action, and listener registration
 * is accepted but ignored.
 */
package com.google.android.libraries.places.widget;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.PlaceAction;
import com.google.android.libraries.places.widget.model.PlaceActionProvider;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class zzw implements PlaceActionProvider {

    /**
     * No-op: no listener is stored, so none is ever notified.
     */
    @Override
    public void addPlaceActionsChangedListener(PlaceActionProvider.OnChangedListener listener) {

    }

    @Override
    public List getMainPlaceActions(Place place) {
        // The place is not consulted, so any input yields a list holding only OPEN_IN_MAPS.
        return CollectionsKt.listOf(PlaceAction.OPEN_IN_MAPS);
    }

    @Override
    public void removePlaceActionsChangedListener(PlaceActionProvider.OnChangedListener listener) {

    }

    zzw() {
    }
}
