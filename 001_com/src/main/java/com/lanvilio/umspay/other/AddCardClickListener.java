/*
 * Click handler for adding another card after a successful bind: it dismisses the activity's
 * dialog, empties the card number field and hides the ID number and name rows, so the form starts
 * over.
 */
package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;

/**
 * 绑卡成功后继续添加：清空输入
 */
public class AddCardClickListener implements View.OnClickListener {
	final UmsBankListActivity activity;

	public AddCardClickListener(UmsBankListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		UmsBankListActivity.getCardNumberInput(activity).setText("");
		UmsBankListActivity.getIdNumberLayout(activity).setVisibility(View.GONE);
		UmsBankListActivity.getNameLayout(activity).setVisibility(View.GONE);
	}
}
