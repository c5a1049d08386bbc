/*
 * Click listener that clears its autocomplete fragment's text by calling setText with null on each
 * click.
 */
package com.google.android.libraries.places.widget;

import android.view.View;

final class zzau implements View.OnClickListener {
    private final AutocompleteSupportFragment zza;

    @Override
    public void onClick(View view) {
        zza.setText(null);
    }

    zzau(AutocompleteSupportFragment fragment) {
        this.zza = fragment;
    }
}
