package com.welbera.payelectricitycard;

/**
 * Holds four integer resource IDs, 0x7f090000 to 0x7f090003, in alphabetical order of their names.
 */
public final class R$integer {
		public static final int cancel_button_image_alpha=0x7f090000;
		public static final int status_bar_notification_info_maxnum=0x7f090001;
		public static final int viewfinder_border_length=0x7f090002;
		public static final int viewfinder_border_width=0x7f090003;
	}
