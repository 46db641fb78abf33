/*
 * Static helpers shared by the payment plugin. Resources are looked up by name in the host package
 * rPackage through the current Application. Request XML is signed by inserting an HMAC-SHA256 sign
 * element before the closing umspay tag, and replies are checked by recomputing that HMAC over the
 * text with the sign element cut out. Other helpers cover RSA and triple-DES encryption with
 * Base64, the session timer, the secure keyboard dialog, the locally stored config and the
 * pay-result XML kept in b.
 */
package com.lanvilio.umspay.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanvilio.umspay.other.AppContext;
import com.lanvilio.umspay.other.AppState;
import com.lanvilio.umspay.other.Base64Util;
import com.lanvilio.umspay.other.ConfigData;
import com.lanvilio.umspay.other.HttpPostTask;
import com.lanvilio.umspay.other.PayDialog;
import com.lanvilio.umspay.other.ResponseXmlHandler;
import com.lanvilio.umspay.other.Session;
import com.lanvilio.umspay.other.SessionTimer;
import com.lanvilio.umspay.other.XmlParser;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 插件工具类：按名称查找资源、报文签名与校验、加解密、支付结果报文
 */
public class Utils {
	/** 宿主应用包名，资源按此包名查找 */
	public static String rPackage = "com.welbera.payelectricitycard";
	/** 支付结果报文，宿主在onResume中读取 */
	public static String b;
	/** 会话计时有效标志 */
	public static boolean timerEnabled = true;
	/**
	 * The last secure keyboard dialog opened by showDialog; each call replaces it.
	 */
	public static PayDialog dialog;
	/** 本地保存数据所用的24字节密钥 */
	public static String secretKey = "UMSPAY.LOCAL.CONFIG.KEY.";
	/** 报文签名密钥 */
	static final String SIGN_KEY = "umspay-message-mac-key-01";
	/** 会话超时时长 */
	static final long SESSION_MILLIS = 10 * 60 * 1000;
	/**
	 * The one running session timer; restartTimer cancels it before starting a new one.
	 */
	private static SessionTimer sessionTimer;

	public static void setPackageName(String packageName) {
		rPackage = packageName;
	}

	/**
	 * 按类型和名称查找资源ID
	 */
	public static int getConstantInt(String pkg, String type, String name) {
		// getIdentifier returns 0 when no resource of that name and type exists, and callers pass
		// the result straight to setContentView or findViewById.
		return application().getResources().getIdentifier(name, type, pkg);
	}

	private static Context application() {
		try {
			// Gets the Application by reflection on ActivityThread.currentApplication, so callers
			// need no Context; if reflection fails it falls back to AppContext.appContext.
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return AppContext.appContext;
		}
	}

	/**
	 * 重新开始会话计时；会话已超时则不再计时，直到AppContext.reset重新开始会话
	 */
	public static void restartTimer() {
		if (!timerEnabled) {
			return;
		}
		// Cancelling the old timer first keeps only one countdown alive, so each call pushes
		// expiry out to SESSION_MILLIS (10 minutes) from now, ticking every second.
		if (sessionTimer != null) {
			sessionTimer.cancel();
		}
		sessionTimer = new SessionTimer(SESSION_MILLIS, 1000);
		sessionTimer.start();
	}

	/**
	 * 弹出安全键盘，输入结果写入目标按钮
	 */
	public static void showDialog(Activity activity, View sourceView, int targetId, int maxLength, boolean switchEnable,
			EditText nextEditText, Button nextButton, String hint, int style, int layout) {
		dialog = new PayDialog(activity, style, layout, true, switchEnable, maxLength, sourceView, targetId,
				nextEditText, nextButton, hint);
		dialog.show();
	}

	public static HttpPostTask createRequest(String url, String body) {
		return new HttpPostTask(null, url, body);
	}

	/**
	 * 报文签名：在根节点结束前加入sign节点
	 */
	public static String buildSignedMessage(String xml) throws Exception {
		// Requires xml to contain </umspay>; otherwise lastIndexOf returns -1 and substring
		// throws. The MAC covers the whole unsigned text, e.g. <umspay>A</umspay> becomes
		// <umspay>A<sign>M</sign></umspay>, with M the mac of the original string.
		int end = xml.lastIndexOf("</umspay>");
		return xml.substring(0, end) + "<sign>" + mac(xml) + "</sign>" + xml.substring(end);
	}

	/**
	 * 校验服务器报文的签名
	 */
	public static boolean parseResponse(String xml) {
		// Uses the last sign element; 6 and 7 are the lengths of <sign> and </sign>. Removing the
		// whole element gives back exactly the text that buildSignedMessage signed, and the Base64
		// strings are then compared.
		int start = xml.lastIndexOf("<sign>");
		int end = xml.lastIndexOf("</sign>");
		// No sign element, or a closing tag before the opening one, fails verification.
		if (start < 0 || end < start) {
			return false;
		}
		try {
			String message = xml.substring(0, start) + xml.substring(end + 7);
			return mac(message).equals(xml.substring(start + 6, end));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String mac(String message) throws Exception {
		// A new Mac is built on each call, and the result is NO_WRAP Base64 so it fits on one line
		// inside the sign element.
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(SIGN_KEY.getBytes("UTF-8"), "HmacSHA256"));
		return Base64Util.encodeToString(mac.doFinal(message.getBytes("UTF-8")), android.util.Base64.NO_WRAP);
	}

	/**
	 * 用服务器下发的公钥加密数据(密码、PIN、CVN2、有效期)，返回Base64
	 */
	public static String decryptToString(byte[] data, byte[] key) {
		try {
			// key holds Base64 text of an X.509 public key. PKCS#1 padding limits data to the key
			// size in bytes minus 11, e.g. 117 bytes for a 1024-bit key, and any failure returns
			// an empty string.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64Util.decode(key, android.util.Base64.DEFAULT))));
			return Base64Util.encodeToString(cipher.doFinal(data), android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static byte[] aesDecrypt(byte[] data, byte[] key) {
		try {
			// Triple-DES (DESede, ECB, PKCS5) decryption with the raw key bytes; errors return an
			// empty array instead of throwing.
			return desede(Cipher.DECRYPT_MODE, key).doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	public static String encryptToBase64(String text, byte[] key) {
		try {
			// Counterpart of aesDecrypt: the same DESede setup in encrypt mode on the UTF-8 bytes,
			// output as Base64 without line breaks.
			return Base64Util.encodeToString(desede(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")),
					android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static Cipher desede(int mode, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "DESede"));
		return cipher;
	}

	/**
	 * 短信验证码摘要，与服务器下发的mobileMac比较
	 */
	public static String hashToBase64(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// Returns an empty string without printing anything if SHA-256 or UTF-8 is
			// unavailable.
			return Base64Util.encodeToString(digest.digest(text.getBytes("UTF-8")), android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * yyyyMMddHHmmss转为yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(String time) {
		// Null or shorter input is returned unchanged. Otherwise the first 14 characters are split
		// 4-2-2 and 2-2-2 into the date and time parts, and anything after them is dropped.
		if (time == null || time.length() < 14) {
			return time;
		}
		return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " "
				+ time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
	}

	/**
	 * 去掉银行名称后的公司后缀
	 */
	public static String stripCompanySuffixes(String bankName) {
		if (bankName == null) {
			return "";
		}
		// 股份有限公司 is removed before 有限公司, because removing 有限公司 first would leave 股份 behind.
		// replace removes every occurrence, not only a trailing one.
		return bankName.replace("股份有限公司", "").replace("有限责任公司", "").replace("有限公司", "");
	}

	public static String randomDigits() {
		// Produces exactly 16 characters from java.util.Random, each a digit 0-9, with leading
		// zeros kept.
		Random random = new Random();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			builder.append(random.nextInt(10));
		}
		return builder.toString();
	}

	public static void putPrefString(String prefs, String key, String value) {
		// Requires AppContext.appContext to be set; commit writes to storage before returning.
		SharedPreferences.Editor editor = AppContext.appContext.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 读取本地保存的配置文件，取出加密公钥
	 */
	public static void loadConfig() {
		String content = AppContext.appContext.getSharedPreferences(AppState.prefsName, Context.MODE_PRIVATE)
				.getString("content", "");
		// A missing or empty content entry leaves passKey and pinKey unchanged.
		if (content.equals("")) {
			return;
		}
		// The stored value is Base64 of triple-DES ciphertext whose plaintext is itself Base64
		// XML, so it is Base64-decoded on both sides of aesDecrypt.
		byte[] encoded = aesDecrypt(Base64Util.decode(content, android.util.Base64.DEFAULT), secretKey.getBytes());
		// The handler reads this tag while parsing to decide to fill ConfigData, so it is set
		// first.
		XmlParser.currentTag = "config_tag";
		ResponseXmlHandler handler = new ResponseXmlHandler();
		XmlParser.parse(new String(Base64Util.decode(encoded, android.util.Base64.DEFAULT)), handler);
		ConfigData config = handler.getConfigData();
		AppState.passKey = config.getUmsPassPubKey();
		AppState.pinKey = config.getUmsPinPubKey();
	}

	/**
	 * 生成返回商户的支付结果报文
	 */
	public static void buildPayResultXml() {
		// When Session.orderInfo is null, the order id and amount elements are empty; the other
		// values are copied from AppContext as they are.
		String orderId = Session.orderInfo == null ? "" : Session.orderInfo.getMerchantOrderId();
		String amount = Session.orderInfo == null ? "" : Session.orderInfo.getMerchantOrderAmt();
		b = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay><transId>" + AppContext.transId
				+ "</transId><merchantId>" + AppContext.merId + "</merchantId><merchantOrderId>" + orderId
				+ "</merchantOrderId><merchantOrderAmt>" + amount + "</merchantOrderAmt><respCode>"
				+ AppContext.payResultCode + "</respCode><respDesc>" + AppContext.payResultText
				+ "</respDesc></umspay>";
	}
}
