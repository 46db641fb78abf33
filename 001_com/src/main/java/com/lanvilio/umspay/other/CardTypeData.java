/*
 * Result of a card number lookup: the card type code and the issuing bank, both "" until set.
 */
package com.lanvilio.umspay.other;

/**
 * 卡号查询结果：卡类型(01借记卡 02信用卡 03储值卡)和发卡行
 */
public class CardTypeData {
	private String cardType = "";
	private String bankName = "";

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardType() {
		return cardType;
	}

	public String getBankName() {
		return bankName;
	}
}
