package com.welbera.payelectricitycard;

/**
 * Holds one raw resource ID, 0x7f0c0000, under the name cert12306.
 */
public final class R$raw {
		public static final int cert12306=0x7f0c0000;
	}
