/*
 * Stand-in for the back-end's login service: log in, name check, SMS codes, registration, the
 * profile, password change and account deletion. State: the "login" key of stubs/data.json
 * (registered users by phone number). An SMS code is a random number kept in memory instead of
 * being sent; a test reads it with sentCode(phone). Every request must carry accessafe's valid
 * signature.
 */
package stubs.server;

import static stubs.server.BackendServer.reply;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoginService {
	private static final Map<String, String> codes = new HashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();
	private final JSONObject users;

	public LoginService(BackendServer server) {
		users = server.data.root.optJSONObject("login").optJSONObject("users");
		server.register("login/userlogin.do", r -> signed(r, login(r.get("loginName"), r.get("passWord"))));
		server.register("login/checkloginname.do", r -> signed(r, checkName(r.get("loginName"))));
		server.register("login/sendMobileCode.do", r -> signed(r, sendCode(r.get("phoneNo"))));
		server.register("login/checkMobileCode.do", r -> signed(r, checkCode(r.get("phoneNo"), r.get("checkNo"))));
		// the bind-consumer server answers the same codes plainly: {code "1" done / "0" failed / "02" refused, message}
		server.register("bindcons/sendMobileCode.do", r -> signed(r, sendCode(r.get("phoneNo")).getJSONObject("data")));
		server.register("bindcons/checkMobileCode.do", r -> {
			JSONObject data = checkCode(r.get("phoneNo"), r.get("checkNo")).getJSONObject("data");
			return signed(r, "1".equals(data.getString("code")) ? data : data.put("code", "0"));
		});
		server.register("login/register.do", r -> signed(r, register(r.get("loginName"), r.get("passWord"))));
		server.register("login/getuserinfo.do", r -> signed(r, userInfo(r.get("loginName"))));
		server.register("login/changeuser.do", r -> signed(r, changeUser(r)));
		server.register("login/delUser.do", r -> signed(r, delete(r.get("loginName"), r.get("passWord"))));
	}

	/** The last SMS code "sent" to the phone, or null. */
	public static synchronized String sentCode(String phone) {
		return codes.get(phone);
	}

	/** An SMS reply: the request went through ("0000"), data.code "1" done, "02" refused; msg says what data.message says. */
	private static JSONObject sms(String code, String message) throws Exception {
		return reply("0000", message).put("data", new JSONObject().put("code", code).put("message", message));
	}

	private static String signed(BackendServer.Request request, JSONObject answer) throws Exception {
		if (!Boolean.TRUE.equals(request.signatureValid)) {
			return reply("9999", "签名验证失败").toString();
		}
		return answer.toString();
	}

	private JSONObject login(String loginName, String password) throws Exception {
		JSONObject user = users.optJSONObject(String.valueOf(loginName));
		if (user == null || !user.getString("password").equals(password)) {
			return reply("0001", "用户名或密码错误");
		}
		return reply("0000", "登录成功");
	}

	private JSONObject checkName(String loginName) throws Exception {
		if (users.has(String.valueOf(loginName))) {
			return reply("0001", "该手机号码已注册");
		}
		return reply("0000", "该手机号码未注册");
	}

	private JSONObject sendCode(String phone) throws Exception {
		if (phone == null || !phone.matches("1[0-9]{10}")) {
			return sms("02", "手机号码格式错误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		synchronized (LoginService.class) {
			codes.put(phone, code);
		}
		return sms("1", "验证短信发送成功");
	}

	private JSONObject checkCode(String phone, String checkNo) throws Exception {
		String code = sentCode(phone);
		if (code == null || !code.equals(checkNo)) {
			return sms("02", "验证码错误");
		}
		synchronized (LoginService.class) {
			codes.remove(phone);
		}
		verified.add(phone);
		return sms("1", "验证成功");
	}

	private JSONObject register(String loginName, String password) throws Exception {
		if (users.has(String.valueOf(loginName))) {
			return reply("0001", "该手机号码已注册");
		}
		if (!verified.contains(loginName)) {
			return reply("0002", "请先验证手机号码");
		}
		if (password == null || password.isEmpty()) {
			return reply("0003", "密码不能为空");
		}
		verified.remove(loginName);
		users.put(loginName, new JSONObject().put("password", password).put("nickName", loginName)
				.put("sex", "1").put("birthday", "").put("email", ""));
		return reply("0000", "注册成功");
	}

	private JSONObject userInfo(String loginName) throws Exception {
		JSONObject user = users.optJSONObject(String.valueOf(loginName));
		if (user == null) {
			return reply("0001", "用户不存在");
		}
		return reply("0000", "查询成功").put("data", new JSONObject().put("loginName", loginName).put("phone", loginName)
				.put("nickName", user.getString("nickName")).put("sex", user.getString("sex"))
				.put("birthday", user.getString("birthday")).put("email", user.getString("email")));
	}

	/** The profile (nickName, sex, birthday, email), or with newPassWord the password once passWord matches. */
	private JSONObject changeUser(BackendServer.Request r) throws Exception {
		JSONObject user = users.optJSONObject(String.valueOf(r.get("loginName")));
		if (user == null) {
			return reply("0001", "用户不存在");
		}
		if (r.get("newPassWord") != null) {
			if (!user.getString("password").equals(r.get("passWord"))) {
				return reply("0002", "原密码错误");
			}
			user.put("password", r.get("newPassWord"));
			return reply("0000", "密码修改成功");
		}
		for (String key : new String[]{"nickName", "sex", "email"}) {
			if (r.get(key) != null) {
				user.put(key, r.get(key));
			}
		}
		if (r.get("birthday") != null) {
			user.put("birthday", r.get("birthday").split(" ")[0]);
		}
		return reply("0000", "修改成功");
	}

	private JSONObject delete(String loginName, String password) throws Exception {
		JSONObject user = users.optJSONObject(String.valueOf(loginName));
		if (user == null || !user.getString("password").equals(password)) {
			return reply("0001", "密码错误，注销失败");
		}
		users.remove(loginName);
		return reply("0000", "注销成功");
	}
}
