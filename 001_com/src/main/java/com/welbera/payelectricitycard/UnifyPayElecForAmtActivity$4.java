/*
 * Item click listener that makes the tapped account the default. It copies the account's number
 * and area code into the activity, saves five of its fields to SharedPreferences and broadcasts
 * CHANGE_BINDCONS_DEFU. It then queries the amount owed, closes the sliding menu and passes the
 * number to setDefaultBindCons.
 */
package com.welbera.payelectricitycard;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welbera.payelectricitycard.entity.ConsData;

class UnifyPayElecForAmtActivity$4
        implements AdapterView.OnItemClickListener {
    final UnifyPayElecForAmtActivity activity;

    UnifyPayElecForAmtActivity$4(UnifyPayElecForAmtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.activity.bindConsList.size() < position) {
            return;
        }
        // Store the selected account as the default one
        this.activity.defConsNo = ((ConsData) this.activity.bindConsList.get(position)).getConsNo();
        this.activity.areaCode = ((ConsData) this.activity.bindConsList.get(position)).getAreaCode();
        // The editor is kept on the activity; commit writes synchronously, so the saved values are
        // in place before the broadcast goes out.
        this.activity.editor = this.activity.sp.edit();
        this.activity.editor.putString("defconsno", this.activity.defConsNo);
        this.activity.editor.putString("defareacode", this.activity.areaCode);
        this.activity.editor.putString("defconsname", ((ConsData) this.activity.bindConsList.get(position)).getConsName());
        this.activity.editor.putString("deforgno", ((ConsData) this.activity.bindConsList.get(position)).getOrgNo());
        this.activity.editor.putString("defprovinceno", ((ConsData) this.activity.bindConsList.get(position)).getProvinceNo());
        this.activity.editor.commit();
        Intent intent = new Intent();
        // The activity's own CHANGE_BINDCONS_DEFU receiver reacts to this broadcast by calling
        // loadBindInfo.
        intent.setAction("CHANGE_BINDCONS_DEFU");
        this.activity.sendBroadcast(intent);
        this.activity.queryOweAmt();
        // slidingMenu may be null, in which case only the toggle is skipped.
        if (this.activity.slidingMenu != null) {
            this.activity.slidingMenu.toggle();
        }
        this.activity.setDefaultBindCons(((ConsData) this.activity.bindConsList.get(position)).getConsNo());
    }
}
