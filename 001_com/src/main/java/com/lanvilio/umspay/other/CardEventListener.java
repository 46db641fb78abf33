/*
 * Callback that takes a card's view off the screen once that card is unbound.
 */
package com.lanvilio.umspay.other;

import android.view.View;

/**
 * 解绑成功后移除银行卡视图
 */
public interface CardEventListener {
	public void removeCardView(View view);
}
