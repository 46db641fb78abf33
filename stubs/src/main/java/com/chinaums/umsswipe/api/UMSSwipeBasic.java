/*
 * Stand-in for the ChinaUMS audio-jack card swiper SDK (a device). It plays a swiper that is
 * plugged in and has the magnetic-stripe card of stubs/data.json ("ums" "reader") swiped through
 * it: checkCard reports the masked card number, the device id, track 2 encrypted with the UMS
 * public key ("ums" "rsa"), as the pay server decrypts it, and auth data computed from the
 * challenge. Callbacks arrive on the main thread, as the SDK delivers them.
 */
package com.chinaums.umsswipe.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Hashtable;

import javax.crypto.Cipher;

import stubs.server.Data;

public class UMSSwipeBasic {

	public enum BatteryStatus { LOW, CRITICALLY_LOW }

	public enum CheckCardResult { OLD_DEVICE, MCR }

	public enum ErrorCode { UNKNOWN }

	public enum PINResult { }

	private final Handler main = new Handler(Looper.getMainLooper());
	private final JSONObject reader;
	private final String publicKey;
	private UMSSwipeBasicDelegate delegate;
	private boolean audio;

	public UMSSwipeBasic() {
		try {
			JSONObject ums = Data.load().root.getJSONObject("ums");
			reader = ums.getJSONObject("reader");
			publicKey = ums.getJSONObject("rsa").getString("public");
		} catch (Exception e) {
			throw new IllegalStateException("stubs/data.json ums", e);
		}
	}

	public void setUMSSwipeDelegate(UMSSwipeBasicDelegate delegate) {
		this.delegate = delegate;
	}

	public boolean isDevicePresent() {
		return true;
	}

	public void startAudio() {
		audio = true;
		post(new Runnable() {
			public void run() {
				delegate.onDevicePlugged();
			}
		});
	}

	public void stopAudio() {
		audio = false;
	}

	public void resetUMSSwipe() {
		audio = false;
	}

	/** The card is swiped as soon as the swiper waits for it. */
	public void checkCard(final String random, String hexA, String hexB) {
		post(new Runnable() {
			public void run() {
				delegate.onWaitingForCard();
			}
		});
		post(new Runnable() {
			public void run() {
				try {
					delegate.onReturnCheckCardResult(CheckCardResult.MCR, swipe(random));
				} catch (Exception e) {
					delegate.onError(ErrorCode.UNKNOWN, "刷卡器读卡失败");
				}
			}
		});
	}

	public void getDeviceInfo() {
		post(new Runnable() {
			public void run() {
				Hashtable<String, String> info = new Hashtable<String, String>();
				info.put("deviceId", reader.optString("deviceId"));
				delegate.onReturnDeviceInfo(info);
			}
		});
	}

	private Hashtable<String, String> swipe(String random) throws Exception {
		String pan = reader.getString("pan");
		String track2 = pan + "=" + reader.getString("expiry") + "101" + reader.optString("discretionary");
		StringBuilder masked = new StringBuilder(pan.substring(0, 6));
		while (masked.length() < pan.length() - 4) {
			masked.append('*');
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
		byte[] auth = MessageDigest.getInstance("SHA-1").digest((random + reader.getString("deviceId")).getBytes("UTF-8"));
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("maskedPAN", masked.append(pan.substring(pan.length() - 4)).toString());
		data.put("deviceId", reader.getString("deviceId"));
		data.put("encTrack2RSA", Base64.encodeToString(cipher.doFinal(track2.getBytes("UTF-8")), Base64.NO_WRAP));
		data.put("authData", Base64.encodeToString(auth, Base64.NO_WRAP));
		return data;
	}

	private void post(final Runnable callback) {
		main.post(new Runnable() {
			public void run() {
				if (audio && delegate != null) {
					callback.run();
				}
			}
		});
	}
}
