/*
 * Shows the clear button beside the username field only while that field has focus and contains
 * text. Losing focus, or an empty field, hides the button.
 */
package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.activity.UmsUserMode;

public class ClearButtonFocusListener implements View.OnFocusChangeListener
{
	final UmsUserMode activity;
	
	public ClearButtonFocusListener(UmsUserMode activity) { this.activity = activity; }

	public void onFocusChange(View v, boolean hasFocus)
	{
		if(hasFocus && !UmsUserMode.getUsernameEdittext(activity).getText().toString().equals(""))
			UmsUserMode.getClearButton(activity).setVisibility(View.VISIBLE);
        else
        	UmsUserMode.getClearButton(activity).setVisibility(View.GONE);
	}
}
