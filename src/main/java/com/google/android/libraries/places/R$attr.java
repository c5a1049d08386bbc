/*
 * Holds the integer resource ids of theme attributes, one public static field per attribute, so
 * code can name an attribute instead of using a raw number. All values here share the 0x7f04
 * prefix and rise by exactly one from the first field to the last. They appear in the same order
 * as R$styleable.PlacesMaterialThemeAttrs, whose 48 entries match these 48 fields value for value.
 */
package com.google.android.libraries.places;

/**
 * The class is abstract and has only static members, so it is never instantiated. The fields are
 * not final, so they are not compile-time constants: they are read at run time rather than
 * inlined, and they cannot be case labels in a switch, so compare them with if/else. Nothing stops
 * code from assigning to them, so treat each one as read-only.
 */
public abstract class R$attr {
    /**
     * An attribute id is not a value itself. Resolve it against a theme, for example with
     * Theme.resolveAttribute or obtainStyledAttributes, to get the color, dimension or style that
     * the attribute points at in that theme.
     */
    public static int placesBorderWidth = 0x7f040474;
    public static int placesBorderWidthButton = 0x7f040475;
    public static int placesBorderWidthButtonPrimary = 0x7f040476;
    public static int placesColorAttributionDarkTheme = 0x7f040477;
    public static int placesColorAttributionLightTheme = 0x7f040478;
    public static int placesColorButtonBorder = 0x7f040479;
    public static int placesColorButtonPrimaryBorder = 0x7f04047a;
    public static int placesColorDisabledSurface = 0x7f04047b;
    public static int placesColorInfo = 0x7f04047c;
    public static int placesColorNegative = 0x7f04047d;
    public static int placesColorNeutralContainer = 0x7f04047e;
    public static int placesColorOnNeutralContainer = 0x7f04047f;
    public static int placesColorOnNeutralContainerVariant = 0x7f040480;
    public static int placesColorOnPositiveContainer = 0x7f040481;
    public static int placesColorOnPrimaryContainer = 0x7f040482;
    public static int placesColorOnSecondaryContainer = 0x7f040483;
    public static int placesColorOnSurface = 0x7f040484;
    public static int placesColorOnSurfaceVariant = 0x7f040485;
    public static int placesColorOutlineDecorative = 0x7f040486;
    public static int placesColorPositive = 0x7f040487;
    public static int placesColorPositiveContainer = 0x7f040488;
    public static int placesColorPrimary = 0x7f040489;
    public static int placesColorPrimaryContainer = 0x7f04048a;
    public static int placesColorSecondaryContainer = 0x7f04048b;
    public static int placesColorStarRating = 0x7f04048c;
    public static int placesColorSurface = 0x7f04048d;
    /**
     * Corner radius, spacing and text appearance attributes follow the same rule: the size or
     * style comes from the current theme, so one id can yield different results under different
     * themes.
     */
    public static int placesCornerRadius = 0x7f04048e;
    public static int placesCornerRadiusButton = 0x7f04048f;
    public static int placesCornerRadiusButtonPrimary = 0x7f040490;
    public static int placesCornerRadiusCard = 0x7f040491;
    public static int placesCornerRadiusCollageOuter = 0x7f040492;
    public static int placesCornerRadiusDialog = 0x7f040493;
    public static int placesCornerRadiusThumbnail = 0x7f040494;
    public static int placesSpacingExtraLarge = 0x7f040495;
    public static int placesSpacingExtraSmall = 0x7f040496;
    public static int placesSpacingLarge = 0x7f040497;
    public static int placesSpacingMedium = 0x7f040498;
    public static int placesSpacingSmall = 0x7f040499;
    public static int placesSpacingTwoExtraLarge = 0x7f04049a;
    public static int placesTextAppearanceBodyMedium = 0x7f04049b;
    public static int placesTextAppearanceBodySmall = 0x7f04049c;
    public static int placesTextAppearanceDisplaySmall = 0x7f04049d;
    public static int placesTextAppearanceHeadlineMedium = 0x7f04049e;
    public static int placesTextAppearanceLabelLarge = 0x7f04049f;
    public static int placesTextAppearanceLabelMedium = 0x7f0404a0;
    public static int placesTextAppearanceTitleLarge = 0x7f0404a1;
    public static int placesTextAppearanceTitleMedium = 0x7f0404a2;
    public static int placesTextAppearanceTitleSmall = 0x7f0404a3;
}
