/*
 * Shows the login account's clear button only while the watched view has focus and the account
 * text is not empty; otherwise the button is made INVISIBLE, which keeps its layout space.
 */
package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.activity.MainActivity;

public class ClearButtonFocusListener2 implements View.OnFocusChangeListener {
	final MainActivity activity;
	public ClearButtonFocusListener2(MainActivity activity){
		this.activity=activity;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			if(!MainActivity.getLoginAccountInput(activity).getText().toString().equals("")){
				MainActivity.getUserXxButton(activity).setVisibility(View.VISIBLE);
			}else{
				MainActivity.getUserXxButton(activity).setVisibility(View.INVISIBLE);
			}
		}else{
			MainActivity.getUserXxButton(activity).setVisibility(View.INVISIBLE);
		}
	}
}
