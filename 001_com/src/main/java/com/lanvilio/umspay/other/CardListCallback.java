/*
 * Callback for a card chosen for unbinding in the card list, given by its number.
 */
package com.lanvilio.umspay.other;

/**
 * 银行卡列表中点击解绑
 */
public interface CardListCallback {
	public void selectCard(String cardNo);
}
