/*
 * Shows the phone input's clear icon only while a view has focus and the phone input is non-empty,
 * and hides it otherwise.
 */
package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.activity.MainActivity;

public class FocusVisibilityListener implements View.OnFocusChangeListener {

	final MainActivity activity;

    public FocusVisibilityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Losing focus hides the icon whatever the text is. Gaining focus shows it only if the
        // phone input holds at least one character; the view passed in is not checked.
        if( !hasFocus || MainActivity.getPhoneInput(activity).getText().toString() == null || MainActivity.getPhoneInput(activity).getText().toString().equals("")){
            MainActivity.getInputClearPhoneIcon(activity).setVisibility(View.GONE);
        } else{
        	MainActivity.getInputClearPhoneIcon(activity).setVisibility(View.VISIBLE);
		}

    }
}
