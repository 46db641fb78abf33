/*
 * Turns a JSON response into a list of ConsData objects, one per element of its data array,
 * copying each element's string fields by key.
 */
package com.welbera.payelectricitycard.util;

import com.welbera.payelectricitycard.entity.ConsData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindConsJsonParse
{
	public static ArrayList parseConsDataList(String jsonStr)
	{
		JSONObject jsonObj;
		ArrayList consDataList = new ArrayList();
		try
		{
			jsonObj = new JSONObject(jsonStr);
			// Any code other than "0000" yields null rather than a list, while a missing code key
			// throws and the empty list is returned instead.
			if(!jsonObj.getString("code").equals("0000"))
			{
				return null;
			}
			JSONArray jsonArr = jsonObj.getJSONArray("data");
			ConsData consData = null;
			for(int i=0;i<jsonArr.length();i++)
			{
				consData = new ConsData();
				JSONObject subObj = (JSONObject) jsonArr.get(i);
				consData.setConsNo(subObj.getString("consNo"));
				consData.setConsName(subObj.getString("consName"));
				consData.setElecAddr(subObj.getString("elecAddr"));
				consData.setOrgNo(subObj.getString("orgNo"));
				consData.setProvinceNo(subObj.getString("provinceNo"));
				consData.setAreaCode(subObj.getString("areaCode"));
				consData.setDefaultFlag(subObj.getString("defaultFlag"));
				consData.setConsType(subObj.getString("consType"));
				// orgName and onlyPay are optional because optString gives an empty string when
				// they are absent; every other key here is required and throws if missing.
				consData.setOrgName(subObj.optString("orgName"));
				consData.setOnlyPay(subObj.optString("onlyPay"));
				consDataList.add(consData);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// After a JSONException partway through the array, the elements already added are still
		// returned.
		return consDataList;
	}
}
