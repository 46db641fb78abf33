/*
 * Click handler for a UmsBankListActivity: it dismisses the activity's public dialog field, then
 * calls the activity's static refreshCardList to reload the bank cards.
 */
package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;

/**
 * 绑卡成功后返回银行卡列表
 */
public class ReturnListClickListener implements View.OnClickListener {
	final UmsBankListActivity activity;

	public ReturnListClickListener(UmsBankListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		UmsBankListActivity.refreshCardList(activity);
	}
}
