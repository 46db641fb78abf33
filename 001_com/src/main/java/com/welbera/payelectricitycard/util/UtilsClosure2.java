/*
 * Dialog click listener whose onClick ignores both the dialog and the button index.
 */
package com.welbera.payelectricitycard.util;

import android.content.DialogInterface;

final class UtilsClosure2 implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {

	}


}
