/*
 * Watches a PayDialog field; only onTextChanged does anything.
 */
package com.lanvilio.umspay.other;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows owner.clearButton only while the text is non-empty.
 */
class ButtonVisibilityWatcher implements TextWatcher {
	final PayDialog owner;

	ButtonVisibilityWatcher(PayDialog payDialog) {
		owner = payDialog;
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {

	}

	@Override
	public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {

	}

	@Override
	public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
		String str = paramCharSequence.toString();
		if (str.equals("")) {
			// 8 is View.GONE and 0 is View.VISIBLE.
			owner.clearButton.setVisibility(8);
		} else {
			owner.clearButton.setVisibility(0);
		}
	}
}
