/*
 * Holds one boolean resource ID, 0x7f040000, the first index of its type.
 */
package com.welbera.payelectricitycard;

public final class R$bool {
		public static final int abc_action_bar_embed_tabs=0x7f040000;
	}
