/*
 * Click handler that asks, through AppContext's delete dialog, to delete the saved card at its
 * list position.
 */
package com.lanvilio.umspay.other;

import android.view.View;

/**
 * 删除本地保存的银行卡
 */
public class CardRemoveListener implements View.OnClickListener {
	final CardListAdapter adapter;
	private final int position;

	public CardRemoveListener(CardListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		AppContext.showDeleteBankDialog(position);
	}
}
