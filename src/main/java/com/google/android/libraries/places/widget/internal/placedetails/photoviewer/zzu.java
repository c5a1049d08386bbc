/*
 * Window-insets listener that keeps a view clear of the system bars. On each inset pass it sets
 * that view's bottom margin to the system-bar bottom inset plus a fixed offset and keeps the other
 * three margins.
 */
package com.google.android.libraries.places.widget.internal.placedetails.photoviewer;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

final class zzu implements OnApplyWindowInsetsListener {
    private final float zzb;
    private final View zza;

    zzu(View view, float bottomOffset) {
        this.zza = view;
        this.zzb = bottomOffset;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // The cast requires the view's layout params to be MarginLayoutParams, or it throws
        // ClassCastException. The offset is truncated to int: with 16.7f and a 48-pixel bar, the
        // margin is 64.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.zza.getLayoutParams();
        // Push the bottom margin above the system bars, plus the fixed offset.
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom + (int) this.zzb);
        return insets;
    }
}
