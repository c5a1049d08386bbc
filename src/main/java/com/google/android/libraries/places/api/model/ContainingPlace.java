package com.google.android.libraries.places.api.model;

import android.os.Parcelable;

public abstract class ContainingPlace implements Parcelable {
    /**
     * Returns the resource name of the place.
     */
    public abstract String getResourceName();

    /**
     * Returns the place id.
     */
    public abstract String getId();

    /**
     * Returns a {@code Builder} for {@link ContainingPlace}.
     */
    public static Builder builder(String resourceName, String id) {
        // Both values are set before the builder is returned. A caller may call build() at once or
        // replace the id later.
        zzae builder = new zzae();
        builder.setResourceName(resourceName);
        builder.setId(id);
        return builder;
    }

    /**
     * A builder for {@link ContainingPlace}.
     */
    public abstract static class Builder {
        public abstract Builder setId(String id);

        /**
         * Builds the instance of {@link ContainingPlace}.
         */
        public abstract ContainingPlace build();
    }
}
