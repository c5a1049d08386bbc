/*
 * Groups the attribute ids from R$attr into one array, PlacesMaterialThemeAttrs, for
 * styled-attribute lookups such as obtainStyledAttributes. It also holds index constants that give
 * an attribute's position in that array and in the returned TypedArray. The array's 48 entries
 * rise from 0x7f040474 to 0x7f0404a3 in the same order as the fields of R$attr. Only 14 of those
 * positions have an index constant here.
 */
package com.google.android.libraries.places;

public abstract class R$styleable {
    /**
     * Each index matches the array position of its attribute. For example, 0x00000003 selects
     * 0x7f040477, which is R$attr.placesColorAttributionDarkTheme. Likewise, 0x1d (29) selects
     * 0x7f040474 + 29 = 0x7f040491, which is placesCornerRadiusCard. Pass the index, not the
     * attribute id, to TypedArray getters, and recycle the TypedArray after use.
     */
    public static int PlacesMaterialThemeAttrs_placesColorAttributionDarkTheme = 0x00000003;
    public static int PlacesMaterialThemeAttrs_placesColorAttributionLightTheme = 0x00000004;
    public static int PlacesMaterialThemeAttrs_placesColorNegative = 0x00000009;
    public static int PlacesMaterialThemeAttrs_placesColorNeutralContainer = 0x0000000a;
    public static int PlacesMaterialThemeAttrs_placesColorOnNeutralContainer = 0x0000000b;
    public static int PlacesMaterialThemeAttrs_placesColorOnPositiveContainer = 0x0000000d;
    public static int PlacesMaterialThemeAttrs_placesColorOnPrimaryContainer = 0x0000000e;
    public static int PlacesMaterialThemeAttrs_placesColorOnSecondaryContainer = 0x0000000f;
    public static int PlacesMaterialThemeAttrs_placesColorOnSurfaceVariant = 0x00000011;
    public static int PlacesMaterialThemeAttrs_placesColorPositive = 0x00000013;
    public static int PlacesMaterialThemeAttrs_placesColorPositiveContainer = 0x00000014;
    public static int PlacesMaterialThemeAttrs_placesCornerRadiusCard = 0x0000001d;
    public static int PlacesMaterialThemeAttrs_placesSpacingLarge = 0x00000023;
    public static int PlacesMaterialThemeAttrs_placesSpacingMedium = 0x00000024;
    /**
     * The entries are sorted in ascending order. If they were reordered, the index constants above
     * would point at the wrong attributes.
     */
    public static int[] PlacesMaterialThemeAttrs = {
        0x7f040474, 0x7f040475, 0x7f040476, 0x7f040477, 0x7f040478, 0x7f040479, 0x7f04047a, 0x7f04047b, 0x7f04047c, 0x7f04047d, 0x7f04047e, 0x7f04047f, 0x7f040480, 0x7f040481,
        0x7f040482, 0x7f040483, 0x7f040484, 0x7f040485, 0x7f040486, 0x7f040487, 0x7f040488, 0x7f040489, 0x7f04048a, 0x7f04048b, 0x7f04048c, 0x7f04048d, 0x7f04048e, 0x7f04048f,
        0x7f040490, 0x7f040491, 0x7f040492, 0x7f040493, 0x7f040494, 0x7f040495, 0x7f040496, 0x7f040497, 0x7f040498, 0x7f040499, 0x7f04049a, 0x7f04049b, 0x7f04049c, 0x7f04049d,
        0x7f04049e, 0x7f04049f, 0x7f0404a0, 0x7f0404a1, 0x7f0404a2, 0x7f0404a3
    };
}
