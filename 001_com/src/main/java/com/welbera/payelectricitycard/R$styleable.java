/*
 * For each attribute-reading view, holds an array of attribute resource IDs and int indexes into
 * that array. Code passes an array to Android's obtainStyledAttributes and reads the returned
 * TypedArray with the matching index constants. The TypedArray holds values in the array's order,
 * and each array is sorted by ascending ID. The index constants follow that ID order, not the
 * order in which the names are declared.
 */
package com.welbera.payelectricitycard;

public final class R$styleable {
    /**
     * BarcodeScannerView_laserColor is 6, so it selects the seventh ID, 2130903062, from the array
     * below. Every index here must keep matching its array position.
     */
    public static final int BarcodeScannerView_borderAlpha = 0;
    public static final int BarcodeScannerView_borderColor = 1;
    public static final int BarcodeScannerView_borderLength = 2;
    public static final int BarcodeScannerView_borderWidth = 3;
    public static final int BarcodeScannerView_cornerRadius = 4;
    public static final int BarcodeScannerView_finderOffset = 5;
    public static final int BarcodeScannerView_laserColor = 6;
    public static final int BarcodeScannerView_laserEnabled = 7;
    public static final int BarcodeScannerView_maskColor = 8;
    public static final int BarcodeScannerView_roundedCorner = 9;
    public static final int BarcodeScannerView_shouldScaleToFill = 10;
    public static final int BarcodeScannerView_squaredFinder = 11;
    /**
     * Twelve IDs for the twelve index constants 0 to 11. Reordering or removing one would make
     * every later index read a different attribute.
     */
    public static final int[] BarcodeScannerView = {2130903043, 2130903044, 2130903045, 2130903046, 2130903048,
            2130903051, 2130903062, 2130903063, 2130903070, 2130903073, 2130903078, 2130903079};
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    public static final int CoordinatorLayout_Layout_layout_behavior = 3;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static final int CoordinatorLayout_Layout_layout_keyline = 6;
    public static final int CoordinatorLayout_keylines = 0;
    public static final int CoordinatorLayout_statusBarBackground = 1;
    public static final int[] CoordinatorLayout = {2130903061, 2130903080};
    /**
     * Index 0 holds 16842931, the value paired with the android_layout_gravity index. It is far
     * below the other IDs, so ascending order puts it first.
     */
    public static final int[] CoordinatorLayout_Layout = {16842931, 2130903064, 2130903065, 2130903066, 2130903067,
            2130903068, 2130903069};
    public static final int FontFamilyFont_android_font = 0;
    /**
     * fontStyle is index 2 and fontWeight index 1, though declared the other way round. Their IDs,
     * 16844095 and 16844083, sort in that order within FontFamilyFont.
     */
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_font = 3;
    public static final int FontFamilyFont_fontStyle = 4;
    public static final int FontFamilyFont_fontWeight = 5;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    /**
     * FontFamily and FontFamilyFont are separate arrays, so a FontFamily_ index is only valid
     * against the first and a FontFamilyFont_ index only against the second.
     */
    public static final int[] FontFamily = {2130903053, 2130903054, 2130903055, 2130903056, 2130903057, 2130903058};
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903052, 2130903059, 2130903060};
    public static final int SlidingMenu_behindOffset = 0;
    public static final int SlidingMenu_behindScrollScale = 1;
    public static final int SlidingMenu_behindWidth = 2;
    public static final int SlidingMenu_fadeDegree = 3;
    public static final int SlidingMenu_fadeEnabled = 4;
    public static final int SlidingMenu_mode = 5;
    public static final int SlidingMenu_selectorDrawable = 6;
    public static final int SlidingMenu_selectorEnabled = 7;
    public static final int SlidingMenu_shadowDrawable = 8;
    public static final int SlidingMenu_shadowWidth = 9;
    public static final int SlidingMenu_touchModeAbove = 10;
    public static final int SlidingMenu_touchModeBehind = 11;
    public static final int SlidingMenu_viewAbove = 12;
    public static final int SlidingMenu_viewBehind = 13;
    /**
     * Fourteen IDs for indexes 0 to 13; for example, SlidingMenu_mode, index 5, reads 2130903071.
     */
    public static final int[] SlidingMenu = {2130903040, 2130903041, 2130903042, 2130903049, 2130903050, 2130903071,
            2130903074, 2130903075, 2130903076, 2130903077, 2130903081, 2130903082, 2130903083, 2130903084};
    public static final int swipelistviewstyle_right_width = 0;
    /**
     * A one-element array, so index 0 is the only valid index into the values read with it.
     */
    public static final int[] swipelistviewstyle = {2130903072};
}
