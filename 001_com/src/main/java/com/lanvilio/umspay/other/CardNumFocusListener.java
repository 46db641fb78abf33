/*
 * Shows the saved card list when the card number field gains focus while empty, and hides it in
 * every other case. The clear icon shows only while the field has focus and holds text, so it
 * never appears next to an empty field.
 */
package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.activity.MainActivity;

/**
 * 卡号输入框获得焦点且为空时显示本地银行卡列表
 */
public class CardNumFocusListener implements View.OnFocusChangeListener {
	final MainActivity activity;

	public CardNumFocusListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && MainActivity.getCardNumInput(activity).getText().toString().equals("")) {
			MainActivity.showCardList(activity);
			MainActivity.getInputClearIcon(activity).setVisibility(View.GONE);
		} else {
			MainActivity.hideCardList(activity);
			if (hasFocus) {
				MainActivity.getInputClearIcon(activity).setVisibility(View.VISIBLE);
			} else {
				MainActivity.getInputClearIcon(activity).setVisibility(View.GONE);
			}
		}
	}
}
