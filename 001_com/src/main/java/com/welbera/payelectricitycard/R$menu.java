package com.welbera.payelectricitycard;

/**
 * Holds three menu resource IDs, 0x7f0b0000 to 0x7f0b0002, alphabetically by name.
 */
public final class R$menu {
		public static final int bleupdatemenu=0x7f0b0000;
		public static final int gatt_services=0x7f0b0001;
		public static final int main=0x7f0b0002;
	}
