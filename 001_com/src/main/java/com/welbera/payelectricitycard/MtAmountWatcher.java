/*
 * Keeps the MT amount field in money form as the user types. It cuts digits past two decimal
 * places and turns a lone "." into "0.". It also reduces a leading zero not followed by a point to
 * just "0". Each change is written back through etAmount with the cursor placed after the new
 * text.
 */
package com.welbera.payelectricitycard;

import android.text.Editable;
import android.text.TextWatcher;

class MtAmountWatcher implements TextWatcher {
	private final UnifyPayElecForMTActivity activity;

	MtAmountWatcher(UnifyPayElecForMTActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.toString().contains(".")) {
			// For example, "12.345" has three digits after the point, so it is cut to "12.34".
			if (s.length() - 1 - s.toString().indexOf(".") > 2) {
				s = s.toString()
						.subSequence(
								0,
								s.toString().indexOf(".")
										+ 3);
				activity.etAmount.setText(s);
				activity.etAmount.setSelection(s.length());
			}
		}
		if (s.toString().trim()
				.substring(0)
				.equals(".")) {
			s = "0" + s;
			activity.etAmount.setText(s);
			activity.etAmount.setSelection(2);
		}

		// For example, "05" becomes "0" while "0.5" is kept. The setText call runs this watcher
		// again on the shortened text.
		if (s.toString().startsWith("0")
				&& s.toString().trim().length() > 1) {
			if (!s.toString()
					.substring(1, 2)
					.equals(".")) {
				activity.etAmount
						.setText(s.subSequence(0, 1));
				activity.etAmount.setSelection(1);
				return;
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
