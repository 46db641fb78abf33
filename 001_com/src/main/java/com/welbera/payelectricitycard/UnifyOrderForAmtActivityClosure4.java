/*
 * Makes a tapped entry of the bound account list the default account. Its fields are copied into
 * the activity and into the activity's shared preferences under the def* keys. Then a
 * CHANGE_BINDCONS_DEFU broadcast is sent, the owed amount is queried again, the sliding menu is
 * toggled if present, and setDefaultBindCons is called with the entry's consumer number.
 */
package com.welbera.payelectricitycard;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welbera.payelectricitycard.entity.ConsData;

class UnifyOrderForAmtActivityClosure4 implements AdapterView.OnItemClickListener {
    // 最外层
    final UnifyOrderForAmtActivity activity;

    UnifyOrderForAmtActivityClosure4(UnifyOrderForAmtActivity activity) {
        // 最外层
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(this.activity.bindConsList.size() < position) {
            return;
        } else {
            // consNo and areaCode are stored on the activity before the preference writes, the
            // broadcast and queryOweAmount that follow.
            this.activity.consNo = ((ConsData)this.activity.bindConsList.get(position)).getConsNo();
            this.activity.areaCode = ((ConsData)this.activity.bindConsList.get(position)).getAreaCode();
            this.activity.editor = this.activity.sp.edit();
            this.activity.editor.putString("defconsno", this.activity.consNo);
            this.activity.editor.putString("defareacode", this.activity.areaCode);
            this.activity.editor.putString("defconsname", ((ConsData)this.activity.bindConsList.get(position)).getConsName());
            this.activity.editor.putString("deforgno", ((ConsData)this.activity.bindConsList.get(position)).getOrgNo());
            this.activity.editor.putString("defprovinceno", ((ConsData)this.activity.bindConsList.get(position)).getProvinceNo());
            // commit() writes synchronously, so the saved defaults are in place before the
            // broadcast goes out to any receiver that reads them.
            this.activity.editor.commit();
            Intent intent = new Intent();
            // Components registered for the CHANGE_BINDCONS_DEFU action are told that the default
            // account changed.
            intent.setAction("CHANGE_BINDCONS_DEFU");
            this.activity.sendBroadcast(intent);
            this.activity.queryOweAmount();
            // slidingMenu may be null, so the toggle is guarded.
            if(this.activity.slidingMenu != null) {
                this.activity.slidingMenu.toggle();
            }

            this.activity.setDefaultBindCons(((ConsData)this.activity.bindConsList.get(position)).getConsNo());
        }
    }
}
