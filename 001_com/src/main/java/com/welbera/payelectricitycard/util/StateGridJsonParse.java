/*
 * Parses two JSON responses into entity objects: a branch-site list with its result code and
 * message, and an area code with its name. Each method always returns a new non-null object; a
 * JSONException is printed and leaves set only the fields read before it.
 */
package com.welbera.payelectricitycard.util;

import com.welbera.payelectricitycard.entity.AreaInfoHead;
import com.welbera.payelectricitycard.entity.BranchSiteInfo;
import com.welbera.payelectricitycard.entity.BranchSiteInfoHead;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateGridJsonParse
{
	public static BranchSiteInfoHead parseBranchSiteInfoHead(String jsonStr)
	{
		JSONObject jsonObj;
		BranchSiteInfoHead branchSiteInfoHead = new BranchSiteInfoHead();
		try
		{
			jsonObj = new JSONObject(jsonStr);
			// code and msg are required, so a response missing either leaves the head with no
			// fields set after the failure.
			branchSiteInfoHead.setResultCode(jsonObj.getString("code"));
			branchSiteInfoHead.setResultMsg(jsonObj.getString("msg"));
			ArrayList branchSites = new ArrayList();
			// data is fetched with getString and parsed again as a JSONArray of site objects.
			JSONArray jsonArr = new JSONArray(jsonObj.getString("data"));
			for(int i=0;i<jsonArr.length();i++)
			{
				BranchSiteInfo branchSiteInfo = new BranchSiteInfo();
				JSONObject subObj = (JSONObject) jsonArr.get(i);
				branchSiteInfo.setCityCode(subObj.getString("citycode"));
				branchSiteInfo.setChannelNo(subObj.getString("channelNo"));
				branchSiteInfo.setBranchName(subObj.getString("branchName"));
				branchSiteInfo.setBranchAddr(subObj.getString("branchAddr"));
				// The keys barnchType and symbolBudiing are read exactly as spelled here, and
				// every key in this loop is required, so one missing key stops the whole parse.
				branchSiteInfo.setBranchType(subObj.getString("barnchType"));
				branchSiteInfo.setPayType(subObj.getString("payType"));
				branchSiteInfo.setBranchTel(subObj.getString("branchTel"));
				branchSiteInfo.setOfficeHours(subObj.getString("officeHours"));
				branchSiteInfo.setPosX(subObj.getString("posX"));
				branchSiteInfo.setPosY(subObj.getString("posY"));
				branchSiteInfo.setSymbolBuilding(subObj.getString("symbolBudiing"));
				branchSiteInfo.setUpdateTime(subObj.getString("updateTime"));
				branchSiteInfo.setBusinessContent(subObj.getString("businessContent"));
				branchSites.add(branchSiteInfo);
			}
			// Sites are attached only after the whole array parses, so an error in any element
			// leaves code and msg set but no site list.
			branchSiteInfoHead.setBranchSites(branchSites);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return branchSiteInfoHead;
	}
	
	public static AreaInfoHead parseAreaInfoHead(String jsonStr)
	{
		JSONObject jsonObj;
		AreaInfoHead areaInfoHead = new AreaInfoHead();
		try
		{
			jsonObj = new JSONObject(jsonStr);
			// The response's code is stored via setAreaCode and its message key via setAreaName.
			areaInfoHead.setAreaCode(jsonObj.getString("code"));
			areaInfoHead.setAreaName(jsonObj.getString("message"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return areaInfoHead;
	}
}
