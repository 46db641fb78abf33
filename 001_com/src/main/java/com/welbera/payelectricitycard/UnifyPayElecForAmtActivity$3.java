/*
 * Text watcher for the account search box that rebuilds the side list's adapter after every edit.
 * An empty box shows every bound account; any other text shows only accounts whose number contains
 * that text. The result goes into the activity's shared menuAdapter and tempList fields, and the
 * adapter is then attached to listView.
 */
package com.welbera.payelectricitycard;

import android.text.Editable;
import android.text.TextWatcher;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.adapter.MenuAdapter;
import com.welbera.payelectricitycard.entity.ConsData;

class UnifyPayElecForAmtActivity$3
        implements TextWatcher {
    final UnifyPayElecForAmtActivity activity;

    UnifyPayElecForAmtActivity$3(UnifyPayElecForAmtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        System.out.println(RegexUtil.newBuilder("-----------s:").append(editable.toString()).toString());
        String str = editable.toString();
        if (str == null) {
            return;
        }
        if (str.equals("")) {
            // Empty text restores the full bindConsList.
            this.activity.menuAdapter = new MenuAdapter(this.activity.mContext, this.activity.bindConsList);
        } else {
            // With no bound accounts at all, the adapter and list stay as they were.
            if (this.activity.bindConsList.size() < 1) {
                return;
            }
            // Keep only the accounts whose number contains the typed text
            this.activity.tempList.clear();
            for (int i = 0; i < this.activity.bindConsList.size(); i++) {
                ConsData consData = (ConsData) this.activity.bindConsList.get(i);
                // Plain case-sensitive substring match; for example, typing 12 keeps 0012 and 1203
                // but drops 0021.
                if (consData.getConsNo().contains(str)) {
                    this.activity.tempList.add(consData);
                }
            }
            // tempList is a reused activity field, cleared before the loop, so the new adapter
            // holds only this keystroke's matches.
            this.activity.menuAdapter = new MenuAdapter(this.activity.mContext, this.activity.tempList);
        }
        this.activity.listView.setAdapter(this.activity.menuAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
