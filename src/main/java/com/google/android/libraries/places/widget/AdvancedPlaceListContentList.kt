/*
 * Carries a list of AdvancedPlaceListFragment.Content values through a Parcel, writing the count
 * and then each value's enum name in list order; reading back is left to the CREATOR from zzac().
 * Equality and hash follow the wrapped list, so order and duplicates count.
 */
package com.google.android.libraries.places.widget

import android.os.Parcel
import android.os.Parcelable

/** Parcelable list of [AdvancedPlaceListFragment.Content] values. */
@Suppress("deprecation")
class AdvancedPlaceListContentList(val contents: List<AdvancedPlaceListFragment.Content>) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is AdvancedPlaceListContentList) {
      return false
    }

    if (contents != other.contents) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    return contents.hashCode()
  }

  override fun toString(): String {
    return zzay.`access$3100`(contents)
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The count tells a reader how many names follow; an empty list writes only 0.
    dest.writeInt(contents.size)
    for (content in contents) {
      dest.writeString(content.name)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AdvancedPlaceListContentList> =
        zzac()
  }
}
