/*
 * Plain holder for a bound bank card. Its fields are set one by one, but only the card number,
 * card type and bank name can be read back.
 */
package com.lanvilio.umspay.other;

/**
 * 已绑定的银行卡
 */
public class CardInfo {
	private String pan;
	private String time;
	private String transCount;
	private String cardAlias;
	private String cardType;
	private String bankName;

	public void setPan(String pan) {
		this.pan = pan;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTransCount(String transCount) {
		this.transCount = transCount;
	}

	public void setCardAlias(String cardAlias) {
		this.cardAlias = cardAlias;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getPan() {
		return pan;
	}

	public String getCardType() {
		return cardType;
	}

	public String getBankName() {
		return bankName;
	}
}
