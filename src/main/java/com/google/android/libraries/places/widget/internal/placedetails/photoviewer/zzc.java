/*
 * Builds a zze value for the photo viewer from a PhotoMetadata, taking the credit details from
 * only the first author attribution and turning the flag-content and Maps URIs into strings.
 */
package com.google.android.libraries.places.widget.internal.placedetails.photoviewer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.places.api.model.AuthorAttribution;
import com.google.android.libraries.places.api.model.AuthorAttributions;
import com.google.android.libraries.places.api.model.PhotoMetadata;
import com.google.android.libraries.places.api.model.zzhx;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class zzc {

  @Nullable
  public static final zze zza(@NonNull zzhx photoResult) {
    photoResult.zzc();
    return null;
  }

  @NonNull
  public static final zze zzb(
      @NonNull PhotoMetadata metadata, @NonNull String fetchUri, @Nullable String label) {
    AuthorAttributions attributions = metadata.getAuthorAttributions();
    // If there are no attributions or the list is empty, firstOrNull yields null, and all three
    // author fields passed to zze become null.
    List<AuthorAttribution> authors = attributions != null ? attributions.asList() : null;
    AuthorAttribution author = authors != null
        ? CollectionsKt.firstOrNull(authors)
        : null;

    android.net.Uri flagContentUri = metadata.getFlagContentUri();
    android.net.Uri mapsUri = metadata.getGoogleMapsUri();
    // The argument order is fetch URI, label, flag URI, author name, author photo URI, author URI
    // and Maps URI. Each missing source becomes null rather than throwing.
    return new zze(
        fetchUri,
        label,
        flagContentUri != null ? flagContentUri.toString() : null,
        author != null ? author.getName(): null,
        author != null ? author.getPhotoUri() : null,
        author != null ? author.getUri(): null,
        mapsUri != null ? mapsUri.toString() : null
    );
  }
}
