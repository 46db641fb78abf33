/*
 * Converts the JSON responses of card-writing and purchase requests into response entities. Four
 * parsers read a top-level body object, while the two purchase-query parsers check a top-level
 * code and then read data and its nested body. Many keys are copied into setters of differently
 * named fields, so a change must follow each key-to-setter pair rather than the names. Every
 * method returns a non-null entity, printing any JSONException and keeping only the fields set
 * before it; the short methods after the parsers only delegate to them.
 */
package com.welbera.payelectricitycard.util;

import com.welbera.payelectricitycard.entity.UnifyAddWriteCardResponse;
import com.welbera.payelectricitycard.entity.UnifyBuyAmtConfirmResponse;
import com.welbera.payelectricitycard.entity.UnifyBuyAmtQueryResponse;
import com.welbera.payelectricitycard.entity.UnifyBuyElecConfirmResponse;
import com.welbera.payelectricitycard.entity.UnifyBuyElecQueryResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionPayJsonParse
{

	/**
	 * Reads the card-write result from body, which is fetched as text and parsed again. All keys
	 * except purpTimes and writeAmt use getString, so a missing required key stops parsing at that
	 * point.
	 */
	public static UnifyAddWriteCardResponse parseAddWriteCardResponse(
			String jsonStr)
	{
		UnifyAddWriteCardResponse unifyAddWriteCardResponse = new UnifyAddWriteCardResponse();
		JSONObject jsonObj;
		try
		{
			jsonObj = new JSONObject(jsonStr);
			JSONObject bodyJsonObj = new JSONObject(jsonObj.getString("body"));
			unifyAddWriteCardResponse.setTranType(bodyJsonObj
					.getString("tranType"));
			unifyAddWriteCardResponse.setTranDateTime(bodyJsonObj
					.getString("tranDateTime"));
			unifyAddWriteCardResponse.setTranTraceNo(bodyJsonObj
					.getString("tranTraceNo"));
			unifyAddWriteCardResponse.setFrontReserve(bodyJsonObj.getString("frontReserve"));
			// returnCode is stored via setCardNo and returnMsg via setCardType; the file and skey
			// keys below likewise fill fields of other names, e.g. file31 goes to setCustName and
			// skey3 to setOrderNo.
			unifyAddWriteCardResponse.setCardNo(bodyJsonObj
					.getString("returnCode"));
			unifyAddWriteCardResponse.setCardType(bodyJsonObj
					.getString("returnMsg"));
			unifyAddWriteCardResponse
					.setRemarkNote(bodyJsonObj.optString("purpTimes"));
			unifyAddWriteCardResponse.setExtraInfo(bodyJsonObj.optString("writeAmt"));
			unifyAddWriteCardResponse.setWriteStatus(bodyJsonObj
					.getString("file1"));
			unifyAddWriteCardResponse.setWriteTime(bodyJsonObj
					.getString("file2"));
			unifyAddWriteCardResponse
					.setCustName(bodyJsonObj.getString("file31"));
			unifyAddWriteCardResponse.setCustNo(bodyJsonObj
					.getString("file32"));
			unifyAddWriteCardResponse.setElecAddr(bodyJsonObj
					.getString("file41"));
			unifyAddWriteCardResponse
					.setOrgNo(bodyJsonObj.getString("file42"));
			unifyAddWriteCardResponse.setPayAmount(bodyJsonObj
					.getString("file5"));
			unifyAddWriteCardResponse
					.setPayTime(bodyJsonObj.getString("skey1"));
			unifyAddWriteCardResponse.setRemark(bodyJsonObj.getString("skey2"));
			unifyAddWriteCardResponse
					.setOrderNo(bodyJsonObj.getString("skey3"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return unifyAddWriteCardResponse;
	}

	/**
	 * Same body layout as the card-write result, but every key uses optString, so missing keys
	 * become empty strings and only a missing or malformed body throws.
	 */
	public static UnifyBuyElecConfirmResponse parseBuyElecConfirmResponse(
			String jsonStr)
	{
		UnifyBuyElecConfirmResponse unifyBuyElecConfirmResponse = new UnifyBuyElecConfirmResponse();
		JSONObject jsonObj;
		try
		{
			jsonObj = new JSONObject(jsonStr);
			JSONObject bodyJsonObj = new JSONObject(jsonObj.getString("body"));
			unifyBuyElecConfirmResponse.setTranType(bodyJsonObj
					.optString("tranType"));
			unifyBuyElecConfirmResponse.setTranDateTime(bodyJsonObj
					.optString("tranDateTime"));
			unifyBuyElecConfirmResponse.setTranTraceNo(bodyJsonObj
					.optString("tranTraceNo"));
			unifyBuyElecConfirmResponse.setFrontReserve(bodyJsonObj
					.optString("frontReserve"));
			// returnCode lands in setOrderNo and returnMsg in setErrorMsg, so the result code is
			// read back from the order-number field of this entity.
			unifyBuyElecConfirmResponse.setOrderNo(bodyJsonObj
					.optString("returnCode"));
			unifyBuyElecConfirmResponse.setErrorMsg(bodyJsonObj
					.optString("returnMsg"));
			unifyBuyElecConfirmResponse.setNotice(bodyJsonObj
					.optString("purpTimes"));
			unifyBuyElecConfirmResponse.setReserve(bodyJsonObj
					.optString("writeAmt"));
			unifyBuyElecConfirmResponse.setChannel(bodyJsonObj
					.optString("preAmt"));
			unifyBuyElecConfirmResponse.setPayAmount(bodyJsonObj
					.optString("file1"));
			unifyBuyElecConfirmResponse.setPayStatus(bodyJsonObj
					.optString("file2"));
			unifyBuyElecConfirmResponse.setQueryTime(bodyJsonObj
					.optString("file31"));
			unifyBuyElecConfirmResponse.setCustName(bodyJsonObj
					.optString("file32"));
			unifyBuyElecConfirmResponse.setCustNo(bodyJsonObj
					.optString("file41"));
			unifyBuyElecConfirmResponse.setElecAddr(bodyJsonObj
					.optString("file42"));
			unifyBuyElecConfirmResponse.setOrgNo(bodyJsonObj
					.optString("file5"));
			unifyBuyElecConfirmResponse.setCardNo(bodyJsonObj
					.optString("skey1"));
			unifyBuyElecConfirmResponse.setWriteStatus(bodyJsonObj
					.optString("skey2"));
			unifyBuyElecConfirmResponse.setPayTime(bodyJsonObj
					.optString("skey3"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return unifyBuyElecConfirmResponse;
	}

	/**
	 * Branches on the top-level code: "0000" means the payload sits in data and then body; any
	 * other code only copies msg into both remark and message.
	 */
	public static UnifyBuyElecQueryResponse parseBuyElecQueryResponse(
			String jsonStr)
	{
		UnifyBuyElecQueryResponse unifyBuyElecQueryResponse = new UnifyBuyElecQueryResponse();
		JSONObject jsonObj;
		try
		{
			jsonObj = new JSONObject(jsonStr);
			if(jsonObj.getString("code").equals("0000"))
			{
				jsonObj = new JSONObject(jsonStr);
				JSONObject bodyJsonObj = new JSONObject(jsonObj.getString("data"));
				JSONObject subbodyJsonObj = new JSONObject(bodyJsonObj.getString("body"));
				// The six header keys are required and the rest use optString. Nearly every key
				// fills a field of another name, e.g. returnCode goes to setBalance, cardNo to
				// setSign and preAmt to setConsNo.
				unifyBuyElecQueryResponse
						.setTranType(subbodyJsonObj.getString("tranType"));
				unifyBuyElecQueryResponse
						.setTranDateTime(subbodyJsonObj.getString("tranDateTime"));
				unifyBuyElecQueryResponse
						.setTranTraceNo(subbodyJsonObj.getString("tranTraceNo"));
				unifyBuyElecQueryResponse
						.setFrontReserve(subbodyJsonObj.getString("frontReserve"));
				unifyBuyElecQueryResponse
						.setBalance(subbodyJsonObj.getString("returnCode"));
				unifyBuyElecQueryResponse
						.setMessage(subbodyJsonObj.getString("returnMsg"));
				unifyBuyElecQueryResponse.setAddress(subbodyJsonObj
						.optString("batchNo"));
				unifyBuyElecQueryResponse.setUserName(subbodyJsonObj
						.optString("orgNo"));
				unifyBuyElecQueryResponse
						.setNote(subbodyJsonObj.optString("orgName"));
				unifyBuyElecQueryResponse
						.setMeterNo(subbodyJsonObj.optString("consNo"));
				unifyBuyElecQueryResponse.setTradeNo(subbodyJsonObj
						.optString("consName"));
				unifyBuyElecQueryResponse.setLanguage(subbodyJsonObj
						.optString("price"));
				unifyBuyElecQueryResponse.setFlag(subbodyJsonObj
						.optString("JPrice"));
				unifyBuyElecQueryResponse.setVersion(subbodyJsonObj
						.optString("FPrice"));
				unifyBuyElecQueryResponse.setTimestamp(subbodyJsonObj
						.optString("PPrice"));
				unifyBuyElecQueryResponse.setChannel(subbodyJsonObj
						.optString("GPrice"));
				unifyBuyElecQueryResponse
						.setExtra(subbodyJsonObj.optString("meterType"));
				unifyBuyElecQueryResponse.setOrderNo(subbodyJsonObj
						.optString("prePQ"));
				unifyBuyElecQueryResponse.setStatus(subbodyJsonObj
						.optString("downBuyPQ"));
				unifyBuyElecQueryResponse.setCode(subbodyJsonObj
						.optString("upBuyPQ"));
				unifyBuyElecQueryResponse.setSign(subbodyJsonObj
						.optString("cardNo"));
				unifyBuyElecQueryResponse.setPayAmount(subbodyJsonObj
						.optString("buyNum"));
				unifyBuyElecQueryResponse.setSeqNo(subbodyJsonObj
						.optString("prepayBal"));
				unifyBuyElecQueryResponse.setPayTime(subbodyJsonObj
						.optString("meterID"));
				unifyBuyElecQueryResponse.setConsNo(subbodyJsonObj
						.optString("preAmt"));
				unifyBuyElecQueryResponse.setPayDate(subbodyJsonObj
						.optString("ifMeter"));
			}
			else
			{
				// All three branches store msg in both remark and message; msg is required, so
				// without it both stay unset.
				if(jsonObj.getString("code").equals("0"))
				{
					unifyBuyElecQueryResponse.setRemark(jsonObj
							.getString("msg"));
					unifyBuyElecQueryResponse
							.setMessage(jsonObj.getString("msg"));
				}else if (jsonObj.getString("code").equals("0002"))
				{
					unifyBuyElecQueryResponse.setRemark(jsonObj
							.getString("msg"));
					unifyBuyElecQueryResponse
							.setMessage(jsonObj.getString("msg"));
				}else
				{
					unifyBuyElecQueryResponse.setRemark(jsonObj
							.getString("msg"));
					unifyBuyElecQueryResponse
							.setMessage(jsonObj.getString("msg"));
				}
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return unifyBuyElecQueryResponse;
	}
	
	/**
	 * Reads the purchase-amount query from a top-level body; every key except records is required,
	 * and most land in fields of other names, e.g. batchNo to setPayAmount, exchgAmt to setOrgNo
	 * and count to setWriteStatus.
	 */
	public static UnifyBuyAmtQueryResponse parseBuyAmtQueryResponse(
			String jsonStr)
	{
		UnifyBuyAmtQueryResponse unifyBuyAmtQueryResponse = new UnifyBuyAmtQueryResponse();
		JSONObject jsonObj;
		try
		{
			jsonObj = new JSONObject(jsonStr);
			JSONObject bodyJsonObj = new JSONObject(jsonObj.getString("body"));
			unifyBuyAmtQueryResponse.setTranType(bodyJsonObj.getString("tranType"));
			unifyBuyAmtQueryResponse.setTranDateTime(bodyJsonObj.getString("tranDateTime"));
			unifyBuyAmtQueryResponse.setTranTraceNo(bodyJsonObj.getString("tranTraceNo"));
			unifyBuyAmtQueryResponse.setFrontReserve(bodyJsonObj.getString("frontReserve"));
			unifyBuyAmtQueryResponse.setOrderNo(bodyJsonObj.getString("returnCode"));
			unifyBuyAmtQueryResponse.setErrorMsg(bodyJsonObj.getString("returnMsg"));
			unifyBuyAmtQueryResponse.setPayAmount(bodyJsonObj.getString("batchNo"));
			unifyBuyAmtQueryResponse.setPayStatus(bodyJsonObj.getString("orgNo"));
			unifyBuyAmtQueryResponse.setQueryTime(bodyJsonObj.getString("consNo"));
			unifyBuyAmtQueryResponse.setCustName(bodyJsonObj.getString("transName"));
			unifyBuyAmtQueryResponse.setCustNo(bodyJsonObj.getString("elecAddr"));
			unifyBuyAmtQueryResponse.setElecAddr(bodyJsonObj.getString("orgName"));
			unifyBuyAmtQueryResponse.setOrgNo(bodyJsonObj.getString("exchgAmt"));
			unifyBuyAmtQueryResponse.setCardNo(bodyJsonObj.getString("prepayBal"));
			unifyBuyAmtQueryResponse.setWriteStatus(bodyJsonObj.getString("count"));
			unifyBuyAmtQueryResponse.setPayTime(bodyJsonObj.optString("records"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return unifyBuyAmtQueryResponse;
	}
	
	/**
	 * Only the body's returnCode and returnMsg are read, stored via setPayAmount and
	 * setPayOrderNo; both keys are required.
	 */
	public static UnifyBuyAmtConfirmResponse parseBuyAmtConfirmResponse(
			String jsonStr)
	{
		UnifyBuyAmtConfirmResponse unifyBuyAmtConfirmResponse = new UnifyBuyAmtConfirmResponse();
		JSONObject jsonObj;
		try
		{
			jsonObj = new JSONObject(jsonStr);
			JSONObject bodyJsonObj = new JSONObject(jsonObj.getString("body"));
			unifyBuyAmtConfirmResponse.setPayAmount(bodyJsonObj.getString("returnCode"));
			unifyBuyAmtConfirmResponse.setPayOrderNo(bodyJsonObj.getString("returnMsg"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return unifyBuyAmtConfirmResponse;
	}

	/**
	 * Delegates unchanged to parseAddWriteCardResponse.
	 */
	public static UnifyAddWriteCardResponse parseAddWriteCard(String jsonStr)
	{
		return parseAddWriteCardResponse(jsonStr);
	}

	/**
	 * parseBuyElecConfirm, parseConfirmResponse and parseUnifyBuyElecConfirm all pass their input
	 * unchanged to parseBuyElecConfirmResponse.
	 */
	public static UnifyBuyElecConfirmResponse parseBuyElecConfirm(String jsonStr)
	{
		return parseBuyElecConfirmResponse(jsonStr);
	}

	public static UnifyBuyElecConfirmResponse parseConfirmResponse(String jsonStr)
	{
		return parseBuyElecConfirmResponse(jsonStr);
	}

	public static UnifyBuyElecConfirmResponse parseUnifyBuyElecConfirm(String jsonStr)
	{
		return parseBuyElecConfirmResponse(jsonStr);
	}

	/**
	 * Both query aliases delegate to parseBuyElecQueryResponse, not to parseQueryResponse below,
	 * so they use its field mapping.
	 */
	public static UnifyBuyElecQueryResponse parseBuyElecQuery(String jsonStr)
	{
		return parseBuyElecQueryResponse(jsonStr);
	}

	public static UnifyBuyElecQueryResponse parseUnifyBuyElecQuery(String jsonStr)
	{
		return parseBuyElecQueryResponse(jsonStr);
	}

	/**
	 * The purchase query read under the keys' own names (code, msg, flag, consNo, ...). A code
	 * other than "0000" carries only code and msg.
	 */
	public static UnifyBuyElecQueryResponse parseQueryResponse(String jsonStr)
	{
		// Unlike parseBuyElecQueryResponse, this method reads every key with optString except data
		// and body.
		UnifyBuyElecQueryResponse response = new UnifyBuyElecQueryResponse();
		try
		{
			JSONObject jsonObj = new JSONObject(jsonStr);
			// optString leaves code empty when it is absent, so a missing code simply skips the
			// body.
			response.setCode(jsonObj.optString("code"));
			response.setMsg(jsonObj.optString("msg"));
			// On "0000" the envelope's code and msg are overwritten by the body's returnCode and
			// returnMsg; if data or body is missing, the exception leaves code as "0000" with the
			// envelope's msg.
			if ("0000".equals(response.getCode()))
			{
				JSONObject body = new JSONObject(new JSONObject(jsonObj.getString("data")).getString("body"));
				response.setCode(body.optString("returnCode"));
				response.setMsg(body.optString("returnMsg"));
				response.setTranTraceNo(body.optString("tranTraceNo"));
				// ifMeter goes to setFlag, prePQ to setArrears, upBuyPQ to setExtraInfo and
				// downBuyPQ to setStatus, so these fields are read back under those names.
				response.setFlag(body.optString("ifMeter"));
				response.setConsNo(body.optString("consNo"));
				response.setUserName(body.optString("consName"));
				response.setArrears(body.optString("prePQ"));
				response.setMeterId(body.optString("meterID"));
				response.setBuyTimes(body.optString("buyNum"));
				response.setAmount(body.optString("preAmt"));
				response.setOrgNo(body.optString("orgNo"));
				response.setOrgName(body.optString("orgName"));
				response.setExtraInfo(body.optString("upBuyPQ"));
				response.setStatus(body.optString("downBuyPQ"));
				response.setBatchNo(body.optString("batchNo"));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return response;
	}
}
