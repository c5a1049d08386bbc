/*
 * Builder that stores one module through zzb, then in zza passes it with its class to zzbwo.zzb
 * and creates a zzd from it.
 */
package com.google.android.libraries.places;

import com.google.android.libraries.places.internal.zzbwo;
import com.google.android.libraries.places.internal.zzpt;
import com.google.android.libraries.places.internal.zzpu;
import com.google.android.libraries.places.internal.zzpv;

final class zza implements zzpv {
    private zzpu zza;

    zza(byte[] unused) {
    }

    @Override
    public zzpt zza() {
        zzbwo.zzb(zza, zzpu.class);
        return new zzd(zza);
    }

    @Override
    public zzpv zzb(zzpu module) {
        // A later call replaces the stored module, and returning this allows chaining.
        this.zza = module;
        return this;
    }
}
