/*
 * Kotlin callback that ignores its argument, runs zzm.zze on the zzm it was built with, and
 * returns Unit to satisfy Function1.
 */
package com.google.android.libraries.places.widget.internal.placedetails.photoviewer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class zzk implements Function1 {
    private final zzm zza;

    zzk(zzm owner) {
        this.zza = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        zzm.zze(this.zza);
        return Unit.INSTANCE;
    }
}
