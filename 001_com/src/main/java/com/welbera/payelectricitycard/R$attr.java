/*
 * Holds the Android resource IDs for custom view attributes, one int constant per attribute name.
 * The 45 values run from 0x7f030000 to 0x7f03002c, one step per name in alphabetical order, so the
 * low bits give the name's position in that list; for example behindWidth, the third name, is
 * 0x7f030002. Names that differ only after a shared stem are always compared letter against letter
 * of the same case, so the order is the same whether case is counted or not.
 */
package com.welbera.payelectricitycard;

public final class R$attr {
		public static final int behindOffset=0x7f030000;
		public static final int behindScrollScale=0x7f030001;
		public static final int behindWidth=0x7f030002;
		public static final int borderAlpha=0x7f030003;
		public static final int borderColor=0x7f030004;
		public static final int borderLength=0x7f030005;
		public static final int borderWidth=0x7f030006;
		public static final int coordinatorLayoutStyle=0x7f030007;
		public static final int cornerRadius=0x7f030008;
		public static final int fadeDegree=0x7f030009;
		public static final int fadeEnabled=0x7f03000a;
		public static final int finderOffset=0x7f03000b;
		/**
		 * font precedes the six fontProvider names at 0x0d to 0x12 because a name that is a prefix
		 * of another sorts first; fontStyle and fontWeight follow at 0x13 and 0x14.
		 */
		public static final int font=0x7f03000c;
		public static final int fontProviderAuthority=0x7f03000d;
		public static final int fontProviderCerts=0x7f03000e;
		public static final int fontProviderFetchStrategy=0x7f03000f;
		public static final int fontProviderFetchTimeout=0x7f030010;
		public static final int fontProviderPackage=0x7f030011;
		public static final int fontProviderQuery=0x7f030012;
		public static final int fontStyle=0x7f030013;
		public static final int fontWeight=0x7f030014;
		public static final int keylines=0x7f030015;
		public static final int laserColor=0x7f030016;
		public static final int laserEnabled=0x7f030017;
		public static final int layout_anchor=0x7f030018;
		public static final int layout_anchorGravity=0x7f030019;
		public static final int layout_behavior=0x7f03001a;
		public static final int layout_dodgeInsetEdges=0x7f03001b;
		public static final int layout_insetEdge=0x7f03001c;
		public static final int layout_keyline=0x7f03001d;
		public static final int maskColor=0x7f03001e;
		public static final int mode=0x7f03001f;
		/**
		 * right_width mixes an underscore into otherwise camel-case names but still sorts by
		 * character, r-i before r-o, so it takes 0x20 just ahead of roundedCorner at 0x21.
		 */
		public static final int right_width=0x7f030020;
		public static final int roundedCorner=0x7f030021;
		public static final int selectorDrawable=0x7f030022;
		public static final int selectorEnabled=0x7f030023;
		public static final int shadowDrawable=0x7f030024;
		public static final int shadowWidth=0x7f030025;
		public static final int shouldScaleToFill=0x7f030026;
		public static final int squaredFinder=0x7f030027;
		public static final int statusBarBackground=0x7f030028;
		public static final int touchModeAbove=0x7f030029;
		public static final int touchModeBehind=0x7f03002a;
		public static final int viewAbove=0x7f03002b;
		public static final int viewBehind=0x7f03002c;
	}
