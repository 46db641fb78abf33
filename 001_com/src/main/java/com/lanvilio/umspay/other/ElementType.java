/*
 * Shared string names of the reply message types, so every caller compares replies against the
 * same spelling.
 */
package com.lanvilio.umspay.other;

/**
 * 应答报文类型
 */
public class ElementType {
	public static final String RESPONSE = "response";
	public static final String ERROR = "error";
	public static final String CARD_LOGIN = "card_login";
	public static final String CARD_TYPE = "card_type";
	public static final String MERCHANT = "merchant";
	public static final String MERCHANT_ORDER = "merchant_order";
	public static final String ORDER_LIST = "order_list";
	public static final String MOBILE = "mobile";
	public static final String CARD_DETAIL = "card_detail";
}
