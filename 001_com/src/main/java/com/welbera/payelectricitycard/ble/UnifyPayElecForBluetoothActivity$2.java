/*
 * Text watcher that keeps the amount field a valid money string by rewriting it in onTextChanged.
 * It allows at most two decimals, adds a leading zero before a bare dot and stops extra digits
 * after a leading zero. Each setText re-enters this watcher with text that already passes all
 * three checks.
 */
package com.welbera.payelectricitycard.ble;

import android.text.Editable;
import android.text.TextWatcher;

class UnifyPayElecForBluetoothActivity$2 implements TextWatcher {
    final UnifyPayElecForBluetoothActivity activity;

    UnifyPayElecForBluetoothActivity$2(UnifyPayElecForBluetoothActivity unifyPayElecForBluetoothActivity) {
        this.activity = unifyPayElecForBluetoothActivity;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Cuts anything past two digits after the dot: for 12.345 the dot is at 2 and (6 - 1) - 2
        // = 3 > 2, so the text becomes 12.34 and the cursor moves to its end.
        if (charSequence.toString().contains(".") && (charSequence.length() - 1) - charSequence.toString().indexOf(".") > 2) {
            charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
            this.activity.amountInput.setText(charSequence);
            this.activity.amountInput.setSelection(charSequence.length());
        }
        // substring(0) is the whole trimmed text, so this fires only when the field is exactly a
        // dot; it turns . into 0. and puts the cursor after the dot.
        if (charSequence.toString().trim().substring(0).equals(".")) {
            CharSequence charSequence2 = "0" + ((Object) charSequence);
            this.activity.amountInput.setText(charSequence2);
            this.activity.amountInput.setSelection(2);
            charSequence = charSequence2;
        }
        // A leading 0 followed by anything but a dot is cut back to 0, so 05 becomes 0 while 0.5
        // is kept.
        if (charSequence.toString().startsWith("0") && charSequence.toString().trim().length() > 1 && !charSequence.toString().substring(1, 2).equals(".")) {
            this.activity.amountInput.setText(charSequence.subSequence(0, 1));
            this.activity.amountInput.setSelection(1);
        }
    }
}
