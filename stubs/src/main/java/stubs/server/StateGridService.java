/*
 * Stand-in for the back-end's branch and power-cut endpoints (stateGridUrl / testlocalstateGridUrl):
 * branches by area, by keyword and near a place, page by page, and the planned power cuts of a power
 * company between two days. State: the "stateGrid" key of stubs/data.json (branches per province,
 * with their city, county, type and coordinates; power-cut notices per company, dated in days from
 * today).
 */
package stubs.server;

import org.json.JSONArray;
import static stubs.server.BackendServer.reply;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class StateGridService {
	private static final double NEAR_METRES = 3000;

	private final JSONObject stateGrid;

	public StateGridService(BackendServer server) {
		stateGrid = server.data.root.optJSONObject("stateGrid");
		server.register("stategrid/queryBranchByArea.do", r -> page(r, branches(r, r.get("countycode"), null)));
		server.register("stategrid/queryBranchByKeyword.do", r -> page(r, branches(r, "", r.get("search"))));
		server.register("stategrid/queryBranchByLocation.do", this::near);
		server.register("stategrid/queryPowerCutInfo.do", this::powerCuts);
	}

	/** The province's branches of the city, the county ("" all), the type ("00" all) and holding the keyword (null any). */
	private List<JSONObject> branches(BackendServer.Request r, String county, String keyword) throws Exception {
		JSONArray all = stateGrid.getJSONObject("branches").optJSONArray(r.get("provinceNo"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (b.getString("citycode").equals(r.get("citycode"))
					&& (county == null || county.isEmpty() || county.equals(b.getString("countycode")))
					&& ("00".equals(r.get("branchType")) || b.getString("typeNo").equals(r.get("branchType")))
					&& (keyword == null || b.getString("branchName").contains(keyword) || b.getString("branchAddr").contains(keyword))) {
				found.add(b);
			}
		}
		return found;
	}

	private static String page(BackendServer.Request r, List<JSONObject> found) throws Exception {
		int page;
		int size;
		try {
			page = Integer.parseInt(r.get("page"));
			size = Integer.parseInt(r.get("pageSize"));
		} catch (NumberFormatException e) {
			return reply("0001", "分页参数错误").toString();
		}
		return reply("0000", "查询成功").put("data", slice(found, page, size)).toString();
	}

	/** Page page (from 1) of size items. */
	private static JSONArray slice(List<JSONObject> found, int page, int size) {
		JSONArray data = new JSONArray();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(found.size(), page * size); i++) {
			data.put(found.get(i));
		}
		return data;
	}

	/** Every branch within NEAR_METRES of posY (latitude), posX (longitude), nearest first. */
	private String near(BackendServer.Request r) throws Exception {
		final double lat;
		final double lng;
		try {
			lat = Double.parseDouble(r.get("posY"));
			lng = Double.parseDouble(r.get("posX"));
		} catch (RuntimeException e) {
			return reply("0001", "位置参数错误").toString();
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONObject provinces = stateGrid.getJSONObject("branches");
		for (java.util.Iterator<String> it = provinces.keys(); it.hasNext(); ) {
			JSONArray all = provinces.getJSONArray(it.next());
			for (int i = 0; i < all.length(); i++) {
				if (metres(all.getJSONObject(i), lat, lng) <= NEAR_METRES) {
					found.add(all.getJSONObject(i));
				}
			}
		}
		found.sort(Comparator.comparingDouble(b -> metres(b, lat, lng)));
		return reply("0000", "查询成功").put("data", new JSONArray(found)).toString();
	}

	private static double metres(JSONObject branch, double lat, double lng) {
		double east = (Double.parseDouble(branch.optString("posX")) - lng) * 111320 * Math.cos(Math.toRadians(lat));
		double north = (Double.parseDouble(branch.optString("posY")) - lat) * 110574;
		return Math.sqrt(east * east + north * north);
	}

	/** The company's notices of the days from startTime to endTime ("yyyy-MM-dd+HH:mm:ss") whose title or scope holds the scope asked. */
	private String powerCuts(BackendServer.Request r) throws Exception {
		LocalDate from;
		LocalDate to;
		int page;
		int size;
		try {
			from = LocalDate.parse(r.get("startTime").substring(0, 10));
			to = LocalDate.parse(r.get("endTime").substring(0, 10));
			page = Integer.parseInt(r.get("page"));
			size = Integer.parseInt(r.get("pageSize"));
		} catch (RuntimeException e) {
			return reply("0001", "查询参数错误").toString();
		}
		String scope = r.get("scope") == null ? "" : r.get("scope");
		JSONArray all = stateGrid.getJSONObject("powerCuts").optJSONArray(r.get("orgNo"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject n = all.getJSONObject(i);
			LocalDate day = LocalDate.now().plusDays(n.getInt("day"));
			if (!day.isBefore(from) && !day.isAfter(to) && (n.getString("title").contains(scope) || n.getString("scope").contains(scope))) {
				found.add(new JSONObject().put("title", n.getString("title"))
						.put("startTime", day + " " + n.getString("startTime")).put("stopTime", day + " " + n.getString("stopTime"))
						.put("scope", n.getString("scope")).put("poweroffReason", n.getString("poweroffReason")));
			}
		}
		found.sort(Comparator.comparing(n -> n.optString("startTime")));
		JSONObject data = new JSONObject().put("code", "00").put("message", "查询成功")
				.put("totalNum", String.valueOf(found.size())).put("listData", slice(found, page, size));
		return reply("0000", "查询成功").put("data", data.toString()).toString();
	}
}
