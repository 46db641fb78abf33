/*
 * Holds the Android resource IDs for dimension resources, one int constant per dimension name, 48
 * in all from 0x7f060000 to 0x7f06002f. Each value names a dimension to look up rather than a size
 * in pixels or dp, and the low bits count up by one in alphabetical order of the names.
 */
package com.welbera.payelectricitycard;

public final class R$dimen {
		/**
		 * activity_home_slide_imageheight comes before activity_horizontal_margin because home and
		 * hori first differ at m versus r, so it takes index 0x00.
		 */
		public static final int activity_home_slide_imageheight=0x7f060000;
		public static final int activity_horizontal_margin=0x7f060001;
		public static final int activity_index_marginbottom=0x7f060002;
		public static final int activity_vertical_margin=0x7f060003;
		public static final int adduserbtn_padding=0x7f060004;
		public static final int alphabet_size=0x7f060005;
		public static final int banner_relativelayout=0x7f060006;
		public static final int ble_buwrite_margintop=0x7f060007;
		public static final int ble_payelec_margintop=0x7f060008;
		/**
		 * The four compat_button_ entries at 0x09 to 0x0c sort inset before padding and horizontal
		 * before vertical, then compat_control_corner_material follows at 0x0d.
		 */
		public static final int compat_button_inset_horizontal_material=0x7f060009;
		public static final int compat_button_inset_vertical_material=0x7f06000a;
		public static final int compat_button_padding_horizontal_material=0x7f06000b;
		public static final int compat_button_padding_vertical_material=0x7f06000c;
		public static final int compat_control_corner_material=0x7f06000d;
		public static final int foot_relativelayout=0x7f06000e;
		public static final int goudian_progress_imageheight=0x7f06000f;
		public static final int home_darkbutton_margintop=0x7f060010;
		public static final int home_slide_button_height=0x7f060011;
		public static final int home_slide_button_margintop=0x7f060012;
		/**
		 * homelayout_button_margin follows the three home_ names at 0x10 to 0x12 because the
		 * underscore in home_ sorts before the letter l, and homepage_ follows it at 0x14 since l
		 * comes before p.
		 */
		public static final int homelayout_button_margin=0x7f060013;
		public static final int homepage_slidedrawder_margin=0x7f060014;
		public static final int hometopicon_height=0x7f060015;
		public static final int hometopicon_width=0x7f060016;
		public static final int layout_amtstepthree=0x7f060017;
		public static final int layout_titleheight=0x7f060018;
		public static final int notification_action_icon_size=0x7f060019;
		public static final int notification_action_text_size=0x7f06001a;
		public static final int notification_big_circle_margin=0x7f06001b;
		public static final int notification_content_margin_start=0x7f06001c;
		public static final int notification_large_icon_height=0x7f06001d;
		public static final int notification_large_icon_width=0x7f06001e;
		public static final int notification_main_column_padding_top=0x7f06001f;
		public static final int notification_media_narrow_margin=0x7f060020;
		public static final int notification_right_icon_size=0x7f060021;
		public static final int notification_right_side_padding_top=0x7f060022;
		public static final int notification_small_icon_background_padding=0x7f060023;
		public static final int notification_small_icon_size_as_large=0x7f060024;
		public static final int notification_subtext_size=0x7f060025;
		public static final int notification_top_pad=0x7f060026;
		public static final int notification_top_pad_large_text=0x7f060027;
		public static final int shadow_width=0x7f060028;
		public static final int slide_drawer_image_height=0x7f060029;
		/**
		 * slidingmenu_offset at 0x2a follows slide_drawer_image_height at 0x29 because slide and
		 * slidi first differ at e versus i.
		 */
		public static final int slidingmenu_offset=0x7f06002a;
		public static final int topicon_length=0x7f06002b;
		public static final int umeng_socialize_pad_window_height=0x7f06002c;
		public static final int umeng_socialize_pad_window_width=0x7f06002d;
		public static final int welcome_ad_height=0x7f06002e;
		public static final int writecard_progress_margintop=0x7f06002f;
	}
