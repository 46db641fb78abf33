/*
 * Formats an expiry-date field as MM/YY while the user types. The field turns red when the month
 * is outside 1 to 12, or the year is before the current two-digit year or more than ten years
 * after it. onTextChanged records the text and length and sets needsFormat once the field passes
 * two characters. afterTextChanged then rebuilds the text with a slash after the first two digits,
 * writes it back and places the cursor. The ready flag stays false during that rewrite, so the
 * watcher's own setText does not schedule another pass.
 */
package com.lanvilio.umspay.other;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import com.lanvilio.umspay.activity.UmsInputPayActivity;

import java.util.Calendar;

public class ExpiryDateWatcher implements TextWatcher
{
	private int previousLength, lastFormattedLength, currentLength;
	private boolean ready;
	private boolean needsFormat;
	private String currentText;
	final UmsInputPayActivity activity;
	
	public ExpiryDateWatcher(UmsInputPayActivity activity)
	{
		this.activity = activity;
		
		previousLength = 0;
		// Starts at -1 so the first text longer than two characters always differs from it and
		// gets formatted.
		lastFormattedLength = -1;
		currentLength = 0;
		ready = true;
		needsFormat = false;
		currentText = "";
	}

	public void afterTextChanged(Editable s)
	{
		if(needsFormat)
		{
			// Captured before setText, because setText fires this watcher again and overwrites the
			// length fields.
			boolean isInsert = currentLength > previousLength;
			String result = "";
			needsFormat = false;
			
			String textNotDigit = "";
			for(int i = 0; i < currentText.length(); i++)
				if(currentText.toCharArray()[i] != '/')
					textNotDigit += currentText.toCharArray()[i];
			
			for(int i = 0; i < textNotDigit.length(); i++)
			{
				result += textNotDigit.toCharArray()[i];
				// A slash goes after the second digit only when more digits follow, so "123"
				// becomes "12/3".
				if (i == 1 && i != textNotDigit.length() - 1)
				{
					result += "/";
				}
			}
			
			int pos = UmsInputPayActivity.getExpiryInput(activity).getSelectionEnd();
			// For a three-character field such as "123", which becomes "12/3", an end-of-text
			// cursor is shifted one extra place.
			int offset = s.length()==3 ? 1 : 0;
			
			// Partial input is checked only on the month, so "13/2" turns red. A full
			// five-character "MM/YY" also checks the year against the current one.
			if(result.length() > 2 && result.length() != 5)
			{
				if(Integer.parseInt(result.substring(0, 2)) > 12
						|| Integer.parseInt(result.substring(0, 2)) < 1) UmsInputPayActivity.getExpiryInput(activity).setTextColor(Color.RED);
				else UmsInputPayActivity.getExpiryInput(activity).setTextColor(Color.BLACK);
			}
			else if(result.length() == 5)
			{
				if(Integer.parseInt(result.substring(3, 5)) > Calendar.getInstance().get(Calendar.YEAR) % 100 + 10
						|| Integer.parseInt(result.substring(3, 5)) < Calendar.getInstance().get(Calendar.YEAR) % 100
						|| Integer.parseInt(result.substring(0, 2)) > 12
						|| Integer.parseInt(result.substring(0, 2)) < 1) UmsInputPayActivity.getExpiryInput(activity).setTextColor(Color.RED);
				else UmsInputPayActivity.getExpiryInput(activity).setTextColor(Color.BLACK);
			}

			UmsInputPayActivity.getExpiryInput(activity).setText(result);
			
			// With the cursor at the end, it moves forward after an insert and back one place
			// after a delete, never below 0.
			if(pos == s.length())
			{
				if(currentLength > previousLength)
					UmsInputPayActivity.getExpiryInput(activity).setSelection(pos + offset);
				else if(currentLength < previousLength)
				{
					int offset2 = pos - 1 < 0 ? 0 : pos - 1;
					UmsInputPayActivity.getExpiryInput(activity).setSelection(offset2);
				}
				else if(currentLength == previousLength)
					UmsInputPayActivity.getExpiryInput(activity).setSelection(pos + offset);
			}
			else if(pos == 3)
			{
				// A cursor at position 3, just after the slash, skips over it: forward on insert,
				// back on delete.
				if(isInsert)
					UmsInputPayActivity.getExpiryInput(activity).setSelection(pos + 1);
				else
					UmsInputPayActivity.getExpiryInput(activity).setSelection(pos - 1);
			}
			else
			{
				if(currentLength > previousLength)
					UmsInputPayActivity.getExpiryInput(activity).setSelection(pos + offset);
				else if(currentLength < previousLength)
				{
					int offset2 = pos - 1 < 0 ? 0 : pos - 1;
					UmsInputPayActivity.getExpiryInput(activity).setSelection(offset2);
				}
				else if(currentLength == previousLength)
					UmsInputPayActivity.getExpiryInput(activity).setSelection(pos);
			}
			// Re-armed only after setText, so the nested callbacks from that call cannot start
			// another formatting pass.
			ready = true;
			// Records the formatted length, so a later onTextChanged with that same length does
			// not trigger formatting again.
			lastFormattedLength = result.length();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		previousLength = s.length();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		currentText = s.toString();
		currentLength = s.length();
		
		// With fewer than two characters there is no month to check yet, so the colour resets to
		// black.
		if(s.length() < 2)
			UmsInputPayActivity.getExpiryInput(activity).setTextColor(Color.BLACK);
		
		if (s.length() == 2)
		{
			// A two-digit month above 12 turns red as soon as it is typed, before any slash has
			// been added.
			if (Integer.parseInt(s.toString()) > 12)
				UmsInputPayActivity.getExpiryInput(activity).setTextColor(Color.RED);
		}
		
		if(currentLength != lastFormattedLength && currentLength > 2 && !needsFormat && ready)
		{
			lastFormattedLength = currentLength;
			needsFormat = true;
			ready = false;
		}
	}
	
	

}
