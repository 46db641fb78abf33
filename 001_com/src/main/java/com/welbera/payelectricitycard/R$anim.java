/*
 * Holds the Android resource IDs for animation resources, one public static final int per
 * animation name. Every value shares the prefix 0x7f01, and the low 16 bits run without a gap from
 * 0x0000 to 0x001f in the alphabetical order of the names, giving 32 distinct IDs; for example
 * left_in, first in that order, is 0x7f010000 and umspay_slide_up_in1, last, is 0x7f01001f.
 */
package com.welbera.payelectricitycard;

public final class R$anim {
		/**
		 * Because these fields are compile-time constants, the Java compiler copies their values
		 * into any class that reads them, so a class compiled against an older set of values keeps
		 * those values until it is rebuilt.
		 */
		public static final int left_in=0x7f010000;
		public static final int left_out=0x7f010001;
		public static final int push_up_in=0x7f010002;
		public static final int push_up_out=0x7f010003;
		public static final int right_in=0x7f010004;
		public static final int right_out=0x7f010005;
		public static final int shake_umeng_socialize_cycle_5=0x7f010006;
		public static final int shake_umeng_socialize_dlg_alpha=0x7f010007;
		public static final int shake_umeng_socialize_dlg_scale=0x7f010008;
		public static final int shake_umeng_socialize_edit_anim=0x7f010009;
		public static final int shake_umeng_socialize_imageview_rotate=0x7f01000a;
		public static final int shake_umeng_socialize_scrshot_dlg=0x7f01000b;
		public static final int umeng_socialize_fade_in=0x7f01000c;
		public static final int umeng_socialize_fade_out=0x7f01000d;
		public static final int umeng_socialize_shareboard_animation_in=0x7f01000e;
		public static final int umeng_socialize_shareboard_animation_out=0x7f01000f;
		public static final int umeng_socialize_slide_in_from_bottom=0x7f010010;
		public static final int umeng_socialize_slide_out_from_bottom=0x7f010011;
		public static final int umspay_alpha=0x7f010012;
		public static final int umspay_alpha_translate=0x7f010013;
		public static final int umspay_alpha_translate_station1=0x7f010014;
		public static final int umspay_alpha_translate_station2=0x7f010015;
		public static final int umspay_alpha_translatetwo=0x7f010016;
		public static final int umspay_alphatwo=0x7f010017;
		public static final int umspay_push_left_in=0x7f010018;
		public static final int umspay_push_left_out=0x7f010019;
		public static final int umspay_push_up_in=0x7f01001a;
		public static final int umspay_push_up_out=0x7f01001b;
		public static final int umspay_slide_down_out=0x7f01001c;
		public static final int umspay_slide_down_out1=0x7f01001d;
		public static final int umspay_slide_up_in=0x7f01001e;
		public static final int umspay_slide_up_in1=0x7f01001f;
	}
