/*
 * Process-wide static holders for data parsed from server responses, read and written directly by
 * tasks, activities and Utils with no locking. Every field starts null except loginNum, which
 * starts empty.
 */
package com.lanvilio.umspay.other;

import java.util.List;

/**
 * 服务器应答解析出的数据
 */
public class Session {
	/** 最近一次应答的应答码和描述 */
	public static ResponseResult responseData = null;
	/** 登录用户信息 */
	public static CardInfo2 loginData = null;
	/** 卡号查询结果：卡类型、发卡行 */
	public static CardTypeData cardTypeData = null;
	/** 商户订单 */
	public static OrderInfo orderInfo = null;
	/** 支付结果订单 */
	public static OrderInfo payResultInfo = null;
	/** 短信验证码应答 */
	public static MobileData smsCode = null;
	/** 订单列表汇总 */
	public static ResponseSummary summary = null;
	public static List cachedCards = null;
	public static String loginNum = "";
}
