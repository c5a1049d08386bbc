package com.google.android.libraries.places.widget;

import java.util.List;

public abstract class zzay {

    // Builds the string form of a parcelable content list.
    static String contentListToString(List list) {
        // 31 covers the 30-character prefix plus ")". For "[a]", the capacity is 34.
        int capacity = String.valueOf(list).length() + 31;
        return new StringBuilder(capacity).append("ParcelableContentList(content=").append(list).append(")").toString();
    }
}
