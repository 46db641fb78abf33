/*
 * Handles a choice in MainActivity's pay-type popup. It puts the chosen label on the pay-type
 * button, restyles the button, and switches modes: position 0 shows card input and any other
 * position refreshes swipe mode. Then it closes the popup.
 */
package com.lanvilio.umspay.other;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.util.Utils;

public class PayTypeItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;
	private final PopupWindow popupWindow;

	public PayTypeItemClickListener(MainActivity activity, PopupWindow popupWindow) {
		this.activity = activity;
		this.popupWindow = popupWindow;
	}

	@Override
	public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
		// The list position indexes the getPayTypes array directly, so list rows and array entries
		// must stay in the same order.
		MainActivity.getPayTypeButton(activity).setText(MainActivity.getPayTypes(activity)[paramInt]);
		MainActivity.getPayTypeButton(activity).setBackgroundResource(Utils.getConstantInt(Utils.rPackage, "drawable", "umspay_paytype_bg_02"));
		// setPadding takes pixels, so the 23-pixel left inset varies with screen density.
		MainActivity.getPayTypeButton(activity).setPadding(23, 0, 0, 0);
		if (paramInt == 0) {
			MainActivity.showInputCardMode(activity);
		} else {
			MainActivity.refreshSwipeMode(activity);
		}
		popupWindow.dismiss();
	}
}
