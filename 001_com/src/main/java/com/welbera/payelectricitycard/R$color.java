/*
 * Holds the Android resource IDs for color resources, one int constant per color name. The 41
 * values run from 0x7f050000 to 0x7f050028 in alphabetical order of the names. They are IDs used
 * to look a color up, not ARGB values, so one must be resolved to its color before it is drawn
 * with.
 */
package com.welbera.payelectricitycard;

public final class R$color {
		public static final int bg_default=0x7f050000;
		public static final int bg_titlebar=0x7f050001;
		public static final int black=0x7f050002;
		/**
		 * colorPrimary, colorPrimaryDark and colorPrimaryLight take consecutive IDs 0x03 to 0x05
		 * because the shortest name is a prefix of the other two and Dark sorts before Light.
		 */
		public static final int colorPrimary=0x7f050003;
		public static final int colorPrimaryDark=0x7f050004;
		public static final int colorPrimaryLight=0x7f050005;
		public static final int fuxk_base_color_white=0x7f050006;
		public static final int gold=0x7f050007;
		public static final int gray=0x7f050008;
		/**
		 * green_62 sorts before green_d8 because the digit 6 comes before the letter d in
		 * character order, giving it index 0x09 and green_d8 index 0x0a.
		 */
		public static final int green_62=0x7f050009;
		public static final int green_d8=0x7f05000a;
		public static final int notification_action_color_filter=0x7f05000b;
		public static final int notification_icon_bg_color=0x7f05000c;
		public static final int notification_material_background_media_default_color=0x7f05000d;
		public static final int primary_text_default_material_dark=0x7f05000e;
		public static final int ripple_material_light=0x7f05000f;
		public static final int secondary_text_default_material_dark=0x7f050010;
		public static final int secondary_text_default_material_light=0x7f050011;
		public static final int text_alarm=0x7f050012;
		public static final int text_button=0x7f050013;
		public static final int text_default=0x7f050014;
		public static final int text_tip=0x7f050015;
		public static final int umeng_socialize_color_group=0x7f050016;
		public static final int umeng_socialize_comments_bg=0x7f050017;
		public static final int umeng_socialize_divider=0x7f050018;
		public static final int umeng_socialize_edit_bg=0x7f050019;
		public static final int umeng_socialize_grid_divider_line=0x7f05001a;
		public static final int umeng_socialize_list_item_bgcolor=0x7f05001b;
		public static final int umeng_socialize_list_item_textcolor=0x7f05001c;
		public static final int umeng_socialize_text_friends_list=0x7f05001d;
		public static final int umeng_socialize_text_share_content=0x7f05001e;
		public static final int umeng_socialize_text_time=0x7f05001f;
		public static final int umeng_socialize_text_title=0x7f050020;
		public static final int umeng_socialize_text_ucenter=0x7f050021;
		public static final int umeng_socialize_ucenter_bg=0x7f050022;
		public static final int umspay_text_color=0x7f050023;
		public static final int umspay_transparent=0x7f050024;
		public static final int viewfinder_border=0x7f050025;
		public static final int viewfinder_laser=0x7f050026;
		public static final int viewfinder_mask=0x7f050027;
		public static final int white=0x7f050028;
	}
