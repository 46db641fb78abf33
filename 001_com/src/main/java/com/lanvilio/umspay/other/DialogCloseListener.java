/*
 * Click handler for the full-card-limit notice: it dismisses the dialog and reloads the card list.
 */
package com.lanvilio.umspay.other;

import android.view.View;

import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;

/**
 * 绑卡数量已满，关闭提示并返回银行卡列表
 */
public class DialogCloseListener implements View.OnClickListener {
	final UmsBankListActivity activity;

	public DialogCloseListener(UmsBankListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		UmsBankListActivity.refreshCardList(activity);
	}
}
