/*
 * Keeps the username clear button in step with the field's content on every edit: visible while
 * the field holds text, gone when it is empty.
 */
package com.lanvilio.umspay.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanvilio.umspay.activity.UmsUserMode;

public class ClearButtonTextWatcher implements TextWatcher
{
	final UmsUserMode activity;

	public ClearButtonTextWatcher(UmsUserMode activity) { this.activity = activity; }

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
        // Reads the username field directly rather than s, so the decision always follows that
        // field's current text.
        if(UmsUserMode.getUsernameEdittext(activity).getText().toString().equals(""))
        	UmsUserMode.getClearButton(activity).setVisibility(View.GONE);
        else
        	UmsUserMode.getClearButton(activity).setVisibility(View.VISIBLE);
	}

	public void afterTextChanged(Editable s) {}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
}
