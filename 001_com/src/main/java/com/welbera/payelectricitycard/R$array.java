/*
 * Holds one array resource ID; its 0x7f02 prefix keeps it apart from the other types here.
 */
package com.welbera.payelectricitycard;

public final class R$array {
		public static final int ic_command_select=0x7f020000;
	}
