/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.google.android.libraries.places.widget;

public abstract class MediaSearchResult {
}
