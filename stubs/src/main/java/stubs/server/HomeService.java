/*
 * Stand-in for the app's update and notice server: the published version (version.xml), the
 * service state (serviceupdate.xml; flags 2 and 4 publish new server addresses), the notices shown
 * at start (tip messages) and the installation package. State: the "home" key of stubs/data.json.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeService {
	private final BackendServer server;
	private final JSONObject home;

	public HomeService(BackendServer server) {
		this.server = server;
		home = server.data.root.optJSONObject("home");
		server.register("version.xml", r -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?><android><VersionNo>"
				+ home.getString("versionNo") + "</VersionNo><SetupUrl>" + apkUrl() + "</SetupUrl><autoupdate>"
				+ home.getString("autoupdate") + "</autoupdate></android>");
		server.register("serviceupdate.xml", r -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?><message><updateflag>"
				+ home.getString("updateflag") + "</updateflag><content>" + content() + "</content></message>");
		server.register("tip/getTipMessage.do", r -> tips());
		server.register("PayElecApp/PayElectricityCard.apk", r -> {
			r.contentType = "application/vnd.android.package-archive";
			return "PayElectricityCard " + home.getString("versionNo");
		});
	}

	private String apkUrl() {
		return server.getUrl() + "PayElecApp/PayElectricityCard.apk";
	}

	/** flags 2 and 4: "&"-separated (escaped in the XML), the login, card, tip and download addresses in parts 3 to 6 */
	private String content() throws Exception {
		String flag = home.getString("updateflag");
		if (!flag.equals("2") && !flag.equals("4")) {
			return home.getString("content");
		}
		String url = server.getUrl();
		return (home.getString("content") + "&" + flag + "&" + home.getString("versionNo") + "&" + url + "login/&" + url
				+ "unify/&" + url + "tip/getTipMessage.do&" + apkUrl()).replace("&", "&amp;");
	}

	private String tips() throws Exception {
		JSONArray tips = home.getJSONArray("tips");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><messages>");
		for (int i = 0; i < tips.length(); i++) {
			JSONObject tip = tips.getJSONObject(i);
			xml.append("<message><code>").append(tip.getString("code")).append("</code><text>").append(tip.getString("text"))
					.append("</text><level>").append(tip.getString("level")).append("</level></message>");
		}
		return xml.append("</messages>").toString();
	}
}
