/*
 * Holds a buy-electricity query reply as plain string fields with accessors. Nothing here parses,
 * trims or validates; every field is null until its setter runs, and each setter stores exactly
 * what it is given. getOrderSerial is the one member that does not read a field of this class and
 * defers to the inherited getTranTraceNo.
 */
package com.welbera.payelectricitycard.entity;

/**
 * 购电查询应答(UnionPayJsonParse.parseBuyElecQueryResponse填写)
 */
public class UnifyBuyElecQueryResponse extends BaseResponse {
	/**
	 * Money values such as balance, arrears, amount and payAmount are kept as text, so their
	 * format is whatever the caller stored; no arithmetic or number check happens here.
	 */
	private String balance;
	/**
	 * message and msg are independent fields: setting one leaves the other untouched, so a reader
	 * must know which one the filling code used.
	 */
	private String message;
	private String address;
	private String userName;
	private String note;
	private String meterNo;
	private String tradeNo;
	private String language;
	private String flag;
	private String version;
	private String timestamp;
	private String channel;
	/**
	 * extra and extraInfo are also separate fields with no link between them.
	 */
	private String extra;
	/**
	 * orderNo, payOrderNo and tradeNo are three distinct values; none is derived from another.
	 */
	private String orderNo;
	private String status;
	private String code;
	private String sign;
	private String payAmount;
	private String seqNo;
	/**
	 * payTime and payDate are stored separately; nothing combines or checks them against each
	 * other.
	 */
	private String payTime;
	private String consNo;
	private String payDate;
	private String remark;
	private String arrears;
	private String amount;
	private String batchNo;
	private String buyTimes;
	private String extraInfo;
	private String meterId;
	private String msg;
	private String orgName;
	private String orgNo;
	private String payOrderNo;
	private String queryInfo;

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getMeterNo() {
		return meterNo;
	}

	public void setMeterNo(String meterNo) {
		this.meterNo = meterNo;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getConsNo() {
		return consNo;
	}

	public void setConsNo(String consNo) {
		this.consNo = consNo;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getArrears() {
		return arrears;
	}

	public void setArrears(String arrears) {
		this.arrears = arrears;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getBuyTimes() {
		return buyTimes;
	}

	public void setBuyTimes(String buyTimes) {
		this.buyTimes = buyTimes;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getMeterId() {
		return meterId;
	}

	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	/**
	 * Returns the trace number held by the parent class, not any field declared here, so setting
	 * orderNo or payOrderNo does not change it.
	 */
	public String getOrderSerial() {
		return getTranTraceNo();
	}

	public String getPayOrderNo() {
		return payOrderNo;
	}

	public void setPayOrderNo(String payOrderNo) {
		this.payOrderNo = payOrderNo;
	}

	public String getQueryInfo() {
		return queryInfo;
	}

	public void setQueryInfo(String queryInfo) {
		this.queryInfo = queryInfo;
	}
}
