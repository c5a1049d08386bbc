package com.google.android.libraries.places.api.model;

import android.os.Parcelable;

import com.google.common.collect.ImmutableList;

import java.util.List;

public abstract class AddressDescriptor implements Parcelable {
    /**
     * Returns the landmarks for the associated address.
     */
    public abstract List getLandmarks();

    /**
     * Returns the areas for the associated address.
     */
    public abstract List getAreas();

    /**
     * Returns a {@code Builder} for {@link AddressDescriptor}.
     */
    public static Builder builder() {
        // Each call returns a new, empty builder.
        return new zzf();
    }

    /**
     * A builder for {@link AddressDescriptor}.
     */
    public abstract static class Builder {
        abstract AddressDescriptor zzc();
        abstract List zza();
        abstract List zzb();

        /**
         * Builds the instance of {@link AddressDescriptor}.
         */
        public AddressDescriptor build() {
            // Both lists are copied into ImmutableList before building. Later changes to the
            // caller's lists do not reach the result.
            List landmarks2 = this.zza();
            // An unset list is left as it is.
            if (landmarks2 != null) {
                // A list that holds null elements makes copyOf throw NullPointerException.
                this.setLandmarks(ImmutableList.copyOf(landmarks2));
            }

            List areas = this.zzb();
            if (areas != null) {
                this.setAreas(ImmutableList.copyOf(areas));
            }

            return this.zzc();
        }

        /**
         * Sets the list of areas.
         */
        public abstract Builder setAreas(List list);

        /**
         * Sets the list of landmarks.
         */
        public abstract Builder setLandmarks(List list);
    }
}
