/*
 * Handles a tap in the saved-card list: it shows the chosen card number masked in the card input,
 * stores the full number on the activity, and hides the list.
 */
package com.lanvilio.umspay.other;

import android.view.View;
import android.widget.AdapterView;

import com.lanvilio.umspay.activity.MainActivity;

public class AccountItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;
    public AccountItemClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
        String s = (String)MainActivity.cardTexts.get(i);
        // Keeps the first 6 and last 2 characters, e.g. 6222021234567890 becomes 622202********90;
        // entries shorter than 6 characters throw StringIndexOutOfBoundsException.
        MainActivity.getCardNumInput(activity).setText((new StringBuilder()).append(s.substring(0, 6)).append("********").append(s.substring(s.length() - 2)).toString());
        // Both fields receive the full unmasked number; only the text shown in the input is
        // masked.
        activity.maskedCardNumber = s;
        activity.cardNumber = s;
        MainActivity.hideCardList(activity);
    }
}
