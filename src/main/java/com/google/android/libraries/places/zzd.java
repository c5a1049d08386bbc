/*
 * Wires a dependency graph from one module: the constructor creates each zzbwp field in turn,
 * passing earlier fields such as zzb, zzd, zze and zzi into the factories of later ones. zza()
 * opens a zzb builder bound to this instance, and zzb() takes its result from field zza's zzb(),
 * cast to zztv. Every field is final, so the graph is fixed once the constructor returns.
 */
package com.google.android.libraries.places;

import com.google.android.libraries.places.internal.zzbwl;
import com.google.android.libraries.places.internal.zzbwn;
import com.google.android.libraries.places.internal.zzbwp;
import com.google.android.libraries.places.internal.zzbwr;
import com.google.android.libraries.places.internal.zzbws;
import com.google.android.libraries.places.internal.zzbwt;
import com.google.android.libraries.places.internal.zzff;
import com.google.android.libraries.places.internal.zzfo;
import com.google.android.libraries.places.internal.zzgj;
import com.google.android.libraries.places.internal.zzgk;
import com.google.android.libraries.places.internal.zzgl;
import com.google.android.libraries.places.internal.zzlc;
import com.google.android.libraries.places.internal.zzoz;
import com.google.android.libraries.places.internal.zzpb;
import com.google.android.libraries.places.internal.zzpd;
import com.google.android.libraries.places.internal.zzpf;
import com.google.android.libraries.places.internal.zzpg;
import com.google.android.libraries.places.internal.zzpj;
import com.google.android.libraries.places.internal.zzpk;
import com.google.android.libraries.places.internal.zzpm;
import com.google.android.libraries.places.internal.zzpn;
import com.google.android.libraries.places.internal.zzpo;
import com.google.android.libraries.places.internal.zzps;
import com.google.android.libraries.places.internal.zzpu;
import com.google.android.libraries.places.internal.zzqn;
import com.google.android.libraries.places.internal.zzqo;
import com.google.android.libraries.places.internal.zzqz;
import com.google.android.libraries.places.internal.zztv;
import com.google.android.libraries.places.internal.zzua;

final class zzd extends zzf {
    private final zzd zzv;
    final zzbwp zza;
    final zzbwp zzb;
    final zzbwp zzc;
    final zzbwp zzd;
    final zzbwp zze;
    final zzbwp zzf;
    final zzbwp zzg;
    final zzbwp zzh;
    final zzbwp zzi;
    final zzbwp zzj;
    final zzbwp zzk;
    final zzbwp zzl;
    final zzbwp zzm;
    final zzbwp zzn;
    final zzbwp zzo;
    final zzbwp zzp;
    final zzbwp zzq;
    final zzbwp zzr;
    final zzbwp zzs;
    final zzbwp zzt;
    final zzbwp zzu;

    @Override
    public zzps zza() {
        return new zzb(zzv, null);
    }

    @Override
    public zztv zzb() {
        return (zztv) zza.zzb();
    }

    zzd(zzpu module) {
        // zzv is set to this first, so zza() hands the same graph to every zzb builder it creates.
        this.zzv = this;
        // Order matters: a final field may not be read before it is assigned, so each line here
        // only uses fields set above it.
        this.zza = zzbwl.zza(zzua.zza());
        this.zzb = zzbwn.zza(module);
        this.zzc = zzpm.zzc(zzb);
        this.zzd = zzpn.zzc(zzb);
        this.zze = zzpo.zzc(zzd);
        this.zzf = zzpk.zzc(zzd);
        this.zzg = zzqn.zzc(zze);
        this.zzh = zzbwt.zza(zzff.zza());
        this.zzi = zzbwl.zza(zzqo.zza(zze, zzfo.zza(), zzh));
        this.zzj = zzqz.zzc(zzg, zzi);
        this.zzk = zzpg.zzc(zzd);
        this.zzl = zzbwl.zza(zzpf.zza());
        this.zzm = zzbwl.zza(zzpb.zza());
        this.zzn = zzbwl.zza(zzlc.zza(zzd, zzm));
        this.zzo = zzgl.zza(zzi);
        // A builder made with arguments 1 and 0 is given zzo once, then built into zzp, which
        // feeds zzq and in turn zzr.
        zzbwr builder = zzbws.zza(1, 0);
        builder.zza(zzo);
        this.zzp = builder.zzb();
        this.zzq = zzgk.zzc(zzp);
        this.zzr = zzgj.zzc(zzq);
        this.zzs = zzbwl.zza(zzoz.zza());
        this.zzt = zzbwl.zza(zzpd.zza());
        // zzu draws on zzt and zzi from above, two separate zzfo.zza() results and the shared zzh.
        this.zzu = zzbwl.zza(zzpj.zza(zzt, zzi, zzfo.zza(), zzfo.zza(), zzh));
    }
}
