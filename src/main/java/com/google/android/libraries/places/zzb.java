/*
 * Builder for zzc objects that collects a module, a config and a handler through chained setters,
 * each returning this. zza passes only the module to zzbwo.zzb with its class; config and handler
 * stay null if never set and are passed on as they are, together with the parent zzd.
 */
package com.google.android.libraries.places;

import com.google.android.libraries.places.internal.zzbut;
import com.google.android.libraries.places.internal.zzbwo;
import com.google.android.libraries.places.internal.zzpr;
import com.google.android.libraries.places.internal.zzps;
import com.google.android.libraries.places.internal.zzqj;
import com.google.android.libraries.places.internal.zzqt;

final class zzb implements zzps {
    private final zzd zza;
    private zzqt zzb;
    private zzqj zzc;
    private zzbut zzd;

    zzb(zzd parent, byte[] unused) {
        this.zza = parent;
    }

    @Override
    public zzpr zza() {
        zzbwo.zzb(zzb, zzqt.class);
        return new zzc(zza, zzb, zzc, zzd);
    }

    @Override
    public zzps zzb(zzbut handler) {
        this.zzd = handler;
        return this;
    }

    @Override
    public zzps zzc(zzqj config) {
        this.zzc = config;
        return this;
    }

    @Override
    public zzps zzd(zzqt module) {
        this.zzb = module;
        return this;
    }
}
