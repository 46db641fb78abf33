/*
 * Merchant order for display. Each field starts as "", so an unset getter gives "". The amount is
 * held in fen as text, and AppState.formatAmount turns it into yuan, for example "150" into
 * "1.50".
 */
package com.lanvilio.umspay.other;

/**
 * 商户订单：商户名、订单号、订单时间、金额(分)、订单描述
 */
public class OrderInfo {
	private String merchantName = "";
	private String merchantOrderId = "";
	private String merchantOrderTime = "";
	private String merchantOrderAmt = "";
	private String merchantOrderDesc = "";

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public void setMerchantOrderAmt(String merchantOrderAmt) {
		this.merchantOrderAmt = merchantOrderAmt;
	}

	public void setMerchantOrderDesc(String merchantOrderDesc) {
		this.merchantOrderDesc = merchantOrderDesc;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public String getMerchantOrderAmt() {
		return merchantOrderAmt;
	}

	public String getMerchantOrderDesc() {
		return merchantOrderDesc;
	}
}
