/*
 * Holds the integer ids of menu resources, passed to MenuInflater.inflate to fill a Menu.
 */
package com.google.android.libraries.places;

public abstract class R$menu {
    public static int gen_ai_options_menu = 0x7f100002;
    public static int photo_more_menu = 0x7f100005;
    public static int review_more_menu = 0x7f100006;
}
