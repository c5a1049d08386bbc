/*
 * Parcels a list of AdvancedPlaceSearchFragment.Content values as a count followed by each enum
 * name in order, with reading deferred to the CREATOR from zzak(). Equality and hash follow the
 * list, and AdvancedPlaceSearchFragment reads it from its "arg-content" argument.
 */
package com.google.android.libraries.places.widget

import android.os.Parcel
import android.os.Parcelable

internal class AdvancedPlaceSearchContentList(val contents: List<AdvancedPlaceSearchFragment.Content>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdvancedPlaceSearchContentList) return false
        return contents == other.contents
    }

    override fun hashCode(): Int = contents.hashCode()

    override fun toString(): String = zzay.`access$3100`(contents)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(contents.size)
        for (content in contents) {
            dest.writeString(content.name)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdvancedPlaceSearchContentList> = zzak()
    }
}
