/*
 * Filters the activity's bound account list as the user types. Each edit rebuilds the activity's
 * menuAdapter and installs it on listView. Empty text gives the full bindConsList; other text
 * gives pendingList, holding the entries whose consumer number contains the text.
 */
package com.welbera.payelectricitycard;

import android.text.Editable;
import android.text.TextWatcher;

import com.welbera.payelectricitycard.adapter.MenuAdapter;
import com.welbera.payelectricitycard.entity.ConsData;

import java.io.PrintStream;

class UnifyOrderForAmtActivityClosure3 implements TextWatcher {
    // 最外层
    final UnifyOrderForAmtActivity activity;

    UnifyOrderForAmtActivityClosure3(UnifyOrderForAmtActivity activity) {
        // 最外层
        this.activity = activity;
    }

    public void afterTextChanged(Editable editable) {
        PrintStream out = System.out;
        StringBuilder builder = new StringBuilder();
        builder.append("-----------s:");
        builder.append(editable.toString());
        out.println(builder.toString());
        String text = editable.toString();
        if(text == null) {
            return;
        }
        // Empty text restores the unfiltered list, so clearing the search box shows every bound
        // entry again.
        if(text.equals("")) {
            // 搜索之前
            this.activity.menuAdapter = new MenuAdapter(this.activity.mContext, this.activity.bindConsList);
        } else {
            // 搜索完毕
            if(this.activity.bindConsList.size() < 1) {
                // With no bound entries, the adapter is left as it was and listView is not reset.
                return;
            }

            // pendingList is reused across edits, so it is cleared first; otherwise matches from
            // earlier keystrokes would pile up.
            this.activity.pendingList.clear();
            int index = 0;

            while(true) {
                if(index >= this.activity.bindConsList.size()) {
                    this.activity.menuAdapter = new MenuAdapter(this.activity.mContext, this.activity.pendingList);
                    break;
                }

                ConsData data = (ConsData)this.activity.bindConsList.get(index);
                // This is a plain substring match anywhere in the number: typing "12" keeps "3125"
                // but drops "1302".
                if(data.getConsNo().contains(text)) {
                    this.activity.pendingList.add(data);
                }

                ++index;
            }
        }

        this.activity.listView.setAdapter(this.activity.menuAdapter);
    }

    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
