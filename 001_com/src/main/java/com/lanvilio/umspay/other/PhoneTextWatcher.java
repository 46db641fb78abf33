/*
 * Keeps the clear-phone icon of a MainActivity in step with its phone input. On every text change
 * it reads the field's whole current text through MainActivity's static accessor, not the change
 * arguments. It hides the icon when that text is empty and shows it otherwise.
 */
package com.lanvilio.umspay.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanvilio.umspay.activity.MainActivity;

/**
 * 预留手机号为空时隐藏清空按钮
 */
public class PhoneTextWatcher implements TextWatcher {
	final MainActivity activity;

	public PhoneTextWatcher(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The field is compared with the empty string without trimming, so a field holding only
		// spaces still shows the icon.
		if (MainActivity.getPhoneInput(activity).getText().toString().equals("")) {
			MainActivity.getInputClearPhoneIcon(activity).setVisibility(View.GONE);
		} else {
			MainActivity.getInputClearPhoneIcon(activity).setVisibility(View.VISIBLE);
		}
	}
}
