/*
 * Supplies the fixed area lists and the organisation type list that the selection screens read.
 * getSelectAreaList and getConsAreaList each clear and refill one shared static list on every call
 * and return that same list object, so a list a caller already holds is rebuilt in place by the
 * next call. getConsAreaList chooses between two sets of values through BaseApplication.testMode.
 * getOrgTypeList builds its list of maps only on the first call and returns the cached list after
 * that.
 */
package com.welbera.payelectricitycard;

import com.welbera.payelectricitycard.util.RegexUtil;

import com.welbera.payelectricitycard.base.BaseApplication;
import com.welbera.payelectricitycard.entity.SelectData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AreaListUtil {
	/**
	 * Shared by all callers and never replaced; getConsAreaList only clears and refills it, so
	 * every caller holds the same object.
	 */
	private static ArrayList consAreaList = new ArrayList();
	/**
	 * Shared by all callers and never replaced; getSelectAreaList only clears and refills it, so
	 * every caller holds the same object.
	 */
	private static ArrayList selectAreaList = new ArrayList();
	/**
	 * Filled on the first getOrgTypeList call and then kept for the life of the process.
	 */
	private static List orgTypeList = new ArrayList();
	public static ArrayList getSelectAreaList(){
		// Clearing first keeps repeated calls from appending a second copy of the entries to the
		// shared list.
		selectAreaList.clear();
		if(BaseApplication.testMode) {
			RegexUtil.addArea("610100", "西安市", "898610149000156", "00000001", selectAreaList);
			RegexUtil.addArea("610200", "铜川市", "898610249000106", "00000001", selectAreaList);
			RegexUtil.addArea("610300", "宝鸡市", "898610349000112", "00000001", selectAreaList);
			RegexUtil.addArea("610400", "咸阳市", "898610449000116", "00000001", selectAreaList);
			RegexUtil.addArea("610500", "渭南市", "898610549000116", "00000001", selectAreaList);
			RegexUtil.addArea("610600", "延安市", "898610649000124", "00000001", selectAreaList);
			RegexUtil.addArea("610700", "汉中市", "898610749000110", "00000001", selectAreaList);
			RegexUtil.addArea("610800", "榆林市", "898610849000146", "00000001", selectAreaList);
			RegexUtil.addArea("610900", "安康市", "898610949000104", "00000001", selectAreaList);
			RegexUtil.addArea("611000", "商洛市", "898611049000104", "00000001", selectAreaList);
			// The last entry is built as a SelectData and appended directly rather than going
			// through RegexUtil.addArea.
			selectAreaList.add(new SelectData("611100", "西咸新区", "898610149000157", "00000001"));
		} else {
			RegexUtil.addArea("610100", "西安市", "898610149000156", "00000001",selectAreaList);
			RegexUtil.addArea("610200", "铜川市", "898610249000106", "00000001",selectAreaList);
			RegexUtil.addArea("610300", "宝鸡市", "898610349000112", "00000001",selectAreaList);
			RegexUtil.addArea("610400", "咸阳市", "898610449000116", "00000001",selectAreaList);
			RegexUtil.addArea("610500", "渭南市", "898610549000116", "00000001",selectAreaList);
			RegexUtil.addArea("610600", "延安市", "898610649000124", "00000001",selectAreaList);
			RegexUtil.addArea("610700", "汉中市", "898610749000110", "00000001",selectAreaList);
			RegexUtil.addArea("610800", "榆林市", "898610849000146", "00000001",selectAreaList);
			RegexUtil.addArea("610900", "安康市", "898610949000104", "00000001",selectAreaList);
			RegexUtil.addArea("611000", "商洛市", "898611049000104", "00000001",selectAreaList);
			selectAreaList.add(new SelectData("611100", "西咸新区", "898610149000157", "00000001"));
		}
		return selectAreaList;
	}
	public static ArrayList getConsAreaList() {
		// Cleared first for the same reason as selectAreaList, so each call yields one entry per
		// area.
		consAreaList.clear();
		// In test mode every area gets the same pair of values; otherwise each area has its own
		// distinct pair.
		if(BaseApplication.testMode) {
			RegexUtil.addArea("610100", "西安市", "898000093990001", "99999999",consAreaList);
			RegexUtil.addArea("610200", "铜川市", "898000093990001", "99999999",consAreaList);
			RegexUtil.addArea("610300", "宝鸡市", "898000093990001", "99999999",consAreaList);
			RegexUtil.addArea("610400", "咸阳市", "898000093990001", "99999999",consAreaList);
			RegexUtil.addArea("610500", "渭南市", "898000093990001", "99999999",consAreaList);
			RegexUtil.addArea("610600", "延安市", "898000093990001", "99999999",consAreaList);
			RegexUtil.addArea("610700", "汉中市", "898000093990001", "99999999",consAreaList);
			RegexUtil.addArea("610800", "榆林市", "898000093990001", "99999999",consAreaList);
			RegexUtil.addArea("610900", "安康市", "898000093990001", "99999999",consAreaList);
			RegexUtil.addArea("611000", "商洛市", "898000093990001", "99999999",consAreaList);
			RegexUtil.addArea("611100", "西咸新区", "898000093990001", "99999999",consAreaList);
		} else {
			RegexUtil.addArea("610100", "西安市", "898310049004083", "40830001",consAreaList);
			RegexUtil.addArea("610200", "铜川市", "898310049004084", "40840001",consAreaList);
			RegexUtil.addArea("610300", "宝鸡市", "898310049004085", "40850001",consAreaList);
			RegexUtil.addArea("610400", "咸阳市", "898310049004086", "40860001",consAreaList);
			RegexUtil.addArea("610500", "渭南市", "898310049004087", "40870001",consAreaList);
			RegexUtil.addArea("610600", "延安市", "898310049004088", "40880001",consAreaList);
			RegexUtil.addArea("610700", "汉中市", "898310049004090", "40900001",consAreaList);
			RegexUtil.addArea("610800", "榆林市", "898310049004089", "40890001",consAreaList);
			RegexUtil.addArea("610900", "安康市", "898310049004091", "40910001",consAreaList);
			RegexUtil.addArea("611000", "商洛市", "898310049004092", "40920001",consAreaList);
			RegexUtil.addArea("611100", "西咸新区", "898310049004093", "40930001",consAreaList);
		}
		return consAreaList;
	}
	public static List getOrgTypeList() {
		// The list is only built while it is empty, so later calls return the same entries without
		// rebuilding them.
		if(orgTypeList.size() == 0) {
			orgTypeList.clear();
			HashMap map = new HashMap();
			// The first map is filled inline. Each addMapItem call below receives the map holding
			// the previous line's puts, and the map it returns then gets its own p_code and value.
			map.put("name","全部");  map.put("p_code", "999999");  map.put("value", "00");
			map = RegexUtil.addMapItem(orgTypeList, map, "name","供电营业厅");  map.put("p_code", "999999");  map.put("value", "01");
			map = RegexUtil.addMapItem(orgTypeList, map, "name","电费代收点");  map.put("p_code", "999999");  map.put("value", "02");
			map = RegexUtil.addMapItem(orgTypeList, map, "name","自助营业厅");  map.put("p_code", "999999");  map.put("value", "03");
			map = RegexUtil.addMapItem(orgTypeList, map, "name","电力缴费厅");  map.put("p_code", "999999");  map.put("value", "04");
			map = RegexUtil.addMapItem(orgTypeList, map, "name","充电站");      map.put("p_code", "999999");  map.put("value", "05");
			map = RegexUtil.addMapItem(orgTypeList, map, "name","换电站");      map.put("p_code", "999999");  map.put("value", "06");
			map = RegexUtil.addMapItem(orgTypeList, map, "name","充换电站");    map.put("p_code", "999999");  map.put("value", "07");
			map = RegexUtil.addMapItem(orgTypeList, map, "name","其他");        map.put("p_code", "999999");  map.put("value", "99");
			// The map returned by the last addMapItem call holds the final name, p_code and value,
			// and it is appended here explicitly.
			orgTypeList.add(map);
		}
		return orgTypeList;
	}
}
