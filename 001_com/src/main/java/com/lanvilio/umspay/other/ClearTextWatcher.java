/*
 * Shows the login account's clear button only while that input holds text, hiding it again once
 * the input is emptied.
 */
package com.lanvilio.umspay.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanvilio.umspay.activity.MainActivity;

public class ClearTextWatcher implements TextWatcher {
	final MainActivity activity;

    public ClearTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the login account input itself instead of the changed text passed in, so its state
        // decides visibility. Only an exactly empty string hides the button; spaces count as text.
        if(MainActivity.getLoginAccountInput(activity).getText().toString().equals("")){
            MainActivity.getUserXxButton(activity).setVisibility(View.GONE);
        } else{
            MainActivity.getUserXxButton(activity).setVisibility(View.VISIBLE);
		}
    }
}
