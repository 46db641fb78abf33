/*
 * Text watcher that keeps the activity's amount field a well-formed money value while the user
 * types. It cuts input to two decimals, turns a lone dot into "0.", and cuts a leading zero that
 * is followed by a digit back to "0".
 */
package com.welbera.payelectricitycard.nfc;

import android.text.Editable;
import android.text.TextWatcher;

class NFCPayElecActivityClosure3 implements TextWatcher {
    final NFCPayElecActivity activity;

    NFCPayElecActivityClosure3(NFCPayElecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // keep at most two decimal places
        if ((s.toString().contains(".")) &&
                (s.length() - 1 - s.toString().indexOf(".") > 2)) {
            // Example: for "12.345" the dot index is 2 and the length is 6, so 6-1-2=3>2, and the
            // text is cut at index 5 to give "12.34".
            s = s.toString().subSequence(0,
                    s.toString().indexOf(".") + 3);
            // setText fires this watcher again on the shortened text, which then passes the checks
            // unchanged.
            this.activity.amountEdit.setText(s);
            this.activity.amountEdit.setSelection(s.length());
        }
        // a leading "." becomes "0."
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            this.activity.amountEdit.setText(s);
            this.activity.amountEdit.setSelection(2);
        }
        // a leading "0" may only be followed by "."
        if ((s.toString().startsWith("0")) &&
                (s.toString().trim().length() > 1) &&
                (!s.toString().substring(1, 2).equals("."))) {
            // Example: typing "05" leaves only "0" with the caret after it, while "0.5" is kept.
            this.activity.amountEdit.setText(s.subSequence(0, 1));
            this.activity.amountEdit.setSelection(1);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
